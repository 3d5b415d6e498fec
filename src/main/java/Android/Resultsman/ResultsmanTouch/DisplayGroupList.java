/*
 * Shows the groups of the current event as a list backed by a database cursor, and leads from
 * there to the competitor list or to one competitor's screen. onCreate opens db. onResume rebuilds
 * the list through setGroupList and starts the MyCount timer, onPause cancels the timer, and
 * onDestroy closes db. While the timer runs it requeries the cursor and recolours the title by the
 * event's online state. A menu opens the run or competitor lists, and the search key opens a
 * dialog that looks up a competitor number.
 */
package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DisplayGroupList extends Activity{
	private String TAG="DisplayGroupList";
	private TextView EventTextView;
	private ListView GroupListView;
	private SimpleCursorAdapter listAdapter;
	static final int SearchDialogID=1;
	final DBAdapter db=new DBAdapter(this);
	private Cursor groupdata;
	
	
	/**
	 * Runs 10*60*1000 = 600000 ms with a tick every 10*1000 = 10000 ms, so about 60 refreshes per
	 * run.
	 */
	MyCount counter=new MyCount(10*60*1000,10*1000);
	
	@Override
	public boolean onCreateOptionsMenu(Menu grouplistmenu) {

			getMenuInflater().inflate(R.menu.grouplistmenu, grouplistmenu);

			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.selectrunlist:
				Intent RunListIntent=new Intent(getApplicationContext(),DisplayRunList.class);
				startActivity(RunListIntent);
				break;
			case R.id.selectcomplist:
				// Competitor and group are both reset to 0 before the competitor list opens from
				// the menu, whereas a row click in setGroupList stores a real group id.
				db.setCurrentComp(0);
				db.setCurrentGroup(0);
				Intent CompListIntent=new Intent(getApplicationContext(),DisplayCompList.class);
				startActivity(CompListIntent);
				break;
		}
		return true;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouplistlayout);
		GroupListView=(ListView)findViewById(R.id.GroupListView);
		EventTextView=(TextView)findViewById(R.id.GroupListTitleTextView);
		db.open();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled=true;
		
		if (keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			Log.v(TAG,"Key code"+ keyCode);
			showDialog(SearchDialogID);
		}
		else handled=super.onKeyDown(keyCode, event);
			
		return handled;
	}
	
	/**
	 * The parameter hides the constant SearchDialogID and is never checked, so any id gets this
	 * same search dialog.
	 */
	protected Dialog onCreateDialog(int SearchDialogID)
	{
		
		final EditText input=new EditText(this);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(input);
		builder.setMessage(db.getCurrentEventName());
		builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	   			   Intent CompDisplayIntent=new Intent(getApplicationContext(),DisplayCompetitor.class);

	               // The competitor screen opens only when setCurrentCompNumber returns true for
	               // the typed text; the dialog closes either way.
	               if (db.setCurrentCompNumber(input.getText().toString()))
	               startActivity(CompDisplayIntent);
	               
	               dialog.cancel();
	           	}
	       });
		return builder.create();
	}
	
	public void onResume(){
		super.onResume();
		setGroupList();
		counter.start();
	}

	public void onPause(){
		super.onPause();
		counter.cancel();
	}

	public void onDestroy(){
		super.onDestroy();
		db.close();
	}
	
	public void setGroupList(){

		// The adapter is detached before the old cursor is closed so the list never reads from a
		// closed cursor.
		GroupListView.setAdapter(null);
		if (groupdata!=null) groupdata.close();
		// The new cursor is kept in groupdata, which MyCount.onTick requeries; it is closed here
		// on the next resume.
		groupdata=db.getAllGroupRecords();
		if (db.getCurrentEventOnline())
			{EventTextView.setBackgroundResource(R.color.backgroundonline);}
			else
			{EventTextView.setBackgroundResource(R.color.backgroundoffline);}

		EventTextView.setText(db.getCurrentEventName());
		Log.v(TAG,"Got currnt name ");

		listAdapter=new SimpleCursorAdapter(
				this,
				R.layout.grouplistrow,
				groupdata,
				new String[] {"GroupName","GroupTitle"},
				new int[] {R.id.GroupNameTextView,R.id.GroupTitleTextView}
				);
			
		GroupListView.setAdapter(listAdapter);
		GroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View item,int position, long id){
				Log.v(TAG,"adaptor ID = "+id);
				// id is the clicked row's _id from the group cursor, cast to int and stored as the
				// current group before the competitor list opens.
				db.setCurrentGroup((int)id);
				Intent CompListIntent=new Intent(getApplicationContext(),DisplayCompList.class);
				startActivity(CompListIntent);
			}
			
		});


	}
	public class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture,long countDownInterval) {
		super(millisInFuture, countDownInterval);}

		public void onFinish() {
			// The timer restarts only while the event is online, so an offline event stops
			// refreshing after ten minutes until the next onResume.
			if (db.getCurrentEventOnline()==true)counter.start();
		}

		public void onTick(long millisUntilFinished) {		
			
			// onTick reads groupdata, so setGroupList must run before the timer starts, which
			// onResume ensures by calling it first.
			groupdata.requery();
			if (db.getCurrentEventOnline())
			{EventTextView.setBackgroundResource(R.color.backgroundonline);}
			else
			{EventTextView.setBackgroundResource(R.color.backgroundoffline);}
		}
	}	
	

}
