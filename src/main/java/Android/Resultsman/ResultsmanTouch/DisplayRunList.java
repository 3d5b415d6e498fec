/*
 * Lists the runs of the current event with a row layout picked by its trap count, keeps the list
 * fresh on a ten-second timer, and opens the competitor screen from a row click or a number
 * search. onResume opens db, rebuilds the list with setRunList and starts MyCount. onStop cancels
 * the timer and onDestroy closes db. The options menu jumps to the first or last row. Each tick
 * requeries the managed cursor and recolours the title for online or offline. It also keeps the
 * list at its end when the last row was in view.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DisplayRunList extends Activity {
			private String TAG="DisplayRunList";
			private Cursor rundata;
			private ListView RunListView;
			private TextView TitleTextView;
			/**
			 * The adapter is built with the activity before onCreate. It is opened in onResume and
			 * closed in onDestroy, since the managed run cursor is requeried on restart.
			 */
			final DBAdapter db=new DBAdapter(this);
			
			/**
			 * 600000 ms runs with 10000 ms ticks; unlike the group list, onFinish restarts this
			 * one whatever the online state, so it only stops when onStop cancels it.
			 */
			MyCount counter=new MyCount(10*60*1000,10*1000);
			
			@Override
			public boolean onCreateOptionsMenu(Menu menu)
			{
				// The menu is rebuilt with two items whose ids, Menu.FIRST and Menu.FIRST+1, are
				// the ones matched in onOptionsItemSelected.
				menu.clear();
				menu.add(0,Menu.FIRST,Menu.NONE,"First");
				menu.add(0,Menu.FIRST+1,Menu.NONE,"Latest");
				return true;
			}
			
			@Override
			public boolean onOptionsItemSelected(MenuItem item)
			{
				switch(item.getItemId())
				{
					case Menu.FIRST:
						RunListView.setSelection(0);
				
						break;
					case Menu.FIRST+1:
						// getCount()-1 is the last row, for example row 41 when the list holds 42
						// runs.
						RunListView.setSelection(RunListView.getCount()-1);
						break;
				}
				
				
				
				return true;
			}
			public void onCreate(Bundle savedInstanceState){
				super.onCreate(savedInstanceState);
				// The views are looked up in setRunList, not here, so RunListView and
				// TitleTextView stay null until the first onResume.
				setContentView(R.layout.runlistlayout);
	
			}
			
			public void onResume(){
				super.onResume();
				// The database opened here stays open until onDestroy. onStop stops the timer, so no
				// refresh runs while the screen is stopped.
				db.open();

				setRunList();
				counter.start();
			}
			
			/**
			 * Pausing alone leaves the timer ticking; it is only cancelled in onStop.
			 */
			@Override
			protected void onPause()
			{
				super.onPause();
			}
			
			@Override
			protected void onDestroy(){
				super.onDestroy();
				db.close();
			}

			public void onStop(){
				super.onStop();
				Log.v(TAG,"On stop");
				// The refresh timer stops so ticks don't continue while the activity is stopped.
				counter.cancel();
			}
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				boolean handled=true;
				// Id 1 is passed to showDialog, but onCreateDialog ignores the id and always
				// builds the search dialog.
				if (keyCode==KeyEvent.KEYCODE_SEARCH)
					showDialog(1);
				else handled=super.onKeyDown(keyCode, event);
				return handled;
			}
			
			protected Dialog onCreateDialog(int id)
			{
				

				LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// layout is final so the Search listener can find the EditText inside it when the
				// button is clicked.
				final View layout = li.inflate(R.layout.searchdialog,(ViewGroup)findViewById(R.id.root));

				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				
				builder.setView(layout);
				
				// Dialogs opened through showDialog are created once and then reused, so the
				// message is the event name at the first search.
				builder.setMessage(db.getCurrentEventName());

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				
			
				builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			  
			   			   Intent CompDisplayIntent=new Intent(getApplicationContext(),DisplayCompetitor.class);
					       EditText input=(EditText)layout.findViewById(R.id.searchEditText);
					       // The competitor screen opens only when setCurrentCompNumber accepts
					       // the typed text; the dialog closes in both cases.
					       if (db.setCurrentCompNumber(input.getText().toString()))
					       startActivity(CompDisplayIntent);
					       
					       dialog.cancel();
			           	
			           	}
			       });
				return builder.create();
			}
			
			
			private void setRunList(){
	
				// The query is rerun on every resume. startManagingCursor ties the cursor to the
				// activity lifecycle; the last resume's cursor is let go first.
				if (rundata!=null){
					// The cursor is released from activity management before it is closed, so the
					// activity does not later act on a closed cursor.
					stopManagingCursor(rundata);
					rundata.close();
				}
				rundata=db.allRunRecords(true);
				TitleTextView=(TextView)findViewById(R.id.EventNameView);
				TitleTextView.setText(db.getCurrentEventName());
				RunListView=(ListView)findViewById(R.id.runListView);
				rundata.moveToFirst();
				// Once managed, the cursor follows the activity's lifecycle until the next call
				// releases it above.
				startManagingCursor(rundata);
				SimpleCursorAdapter mAdapter;

				// The row layout and columns depend on the number of traps of the current event
				switch (db.getCurrentTrapCount())
				{
					// Trap count n picks layout runlist{n}trap and binds CompNumber, Time and
					// Trap1 to Trap(n-1). For example, 3 gives runlist3trap with Trap1 and Trap2
					// shown in rundisplaytrap1 and rundisplaytrap2. Each rowlayout array lists
					// every layout up to n, but only its last entry is used.
					case 1:
						String[] columns1={"CompNumber","Time"};
						int[] rowlayout1={R.layout.runlist1trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout1[0],rundata,columns1,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 2:
						// Disp 1 trap
						String[] columns2={"CompNumber","Time","Trap1"};
						int[] rowlayout2={R.layout.runlist1trap,R.layout.runlist2trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout2[1],rundata,columns2,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 3:
						String[] columns3={"CompNumber","Time","Trap1"
								,"Trap2"};
						int[] rowlayout3={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout3[2],rundata,columns3,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 4:
						String[] columns4={"CompNumber","Time","Trap1"
								,"Trap2","Trap3"};
						int[] rowlayout4={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout4[3],rundata,columns4,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 5:
						String[] columns5={"CompNumber","Time","Trap1"
								,"Trap2","Trap3","Trap4"};
						int[] rowlayout5={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap,
								R.layout.runlist5trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout5[4],rundata,columns5,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3,R.id.rundisplaytrap4});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 6:
						String[] columns6={"CompNumber","Time","Trap1"
								,"Trap2","Trap3","Trap4","Trap5"};
						int[] rowlayout6={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap,
								R.layout.runlist5trap,R.layout.runlist6trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout6[5],rundata,columns6,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3,R.id.rundisplaytrap4,R.id.rundisplaytrap5});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 7:
						String[] columns7={"CompNumber","Time","Trap1"
								,"Trap2","Trap3","Trap4","Trap5",
								"Trap6"};
						int[] rowlayout7={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap,
								R.layout.runlist5trap,R.layout.runlist6trap,R.layout.runlist7trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout7[6],rundata,columns7,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3,R.id.rundisplaytrap4,R.id.rundisplaytrap5
										,R.id.rundisplaytrap6});
					
						RunListView.setAdapter(mAdapter);
						break;
					case 8:
						String[] columns8={"CompNumber","Time","Trap1"
								,"Trap2","Trap3","Trap4","Trap5"
								,"Trap6","Trap7"};
						int[] rowlayout8={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap,
								R.layout.runlist5trap,R.layout.runlist6trap,R.layout.runlist7trap,R.layout.runlist8trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout8[7],rundata,columns8,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3,R.id.rundisplaytrap4,R.id.rundisplaytrap5
										,R.id.rundisplaytrap6,R.id.rundisplaytrap7});
					
						RunListView.setAdapter(mAdapter);
						break;
					// Any other count, including 0 or above 8, uses runlist9trap with Trap1 to
					// Trap8.
					default:
						String[] columns9={"CompNumber","Time","Trap1"
								,"Trap2","Trap3","Trap4","Trap5"
								,"Trap6","Trap7","Trap8"};
						int[] rowlayout9={R.layout.runlist1trap,R.layout.runlist2trap,R.layout.runlist3trap,R.layout.runlist4trap,
								R.layout.runlist5trap,R.layout.runlist6trap,R.layout.runlist7trap,R.layout.runlist8trap,R.layout.runlist9trap};
						mAdapter=new SimpleCursorAdapter(
								this,rowlayout9[8],rundata,columns9,new int[] {R.id.rundisplaynumber,R.id.rundisplaytime,R.id.rundisplaytrap1
										,R.id.rundisplaytrap2,R.id.rundisplaytrap3,R.id.rundisplaytrap4,R.id.rundisplaytrap5
										,R.id.rundisplaytrap6,R.id.rundisplaytrap7,R.id.rundisplaytrap8});
					
						RunListView.setAdapter(mAdapter);
						break;
				}		
				
				RunListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View item,int position, long id){
						// The clicked run row's _id, cast to int, becomes the current competitor
						// before DisplayCompetitor opens.
						db.setCurrentComp((int)id);
						Intent CompDisplayIntent=new Intent(getApplicationContext(),DisplayCompetitor.class);
						startActivity(CompDisplayIntent);								
					}
					
				});
			}
			
			public class MyCount extends CountDownTimer {

				public MyCount(long millisInFuture,long countDownInterval) {
				super(millisInFuture, countDownInterval);}

				public void onFinish() {
					// Restarting at once makes the ten-minute timer repeat for as long as the
					// activity is started.
					counter.start();
				}

				public void onTick(long millisUntilFinished) {		
					
					// x is taken before the requery. Count minus last visible position equals 1
					// when the last row is on screen, for example 42 rows with row 41 visible.
					// After new runs arrive the list then jumps to the new last row. If the user
					// has scrolled up, x is larger and the position is kept.
					int x=RunListView.getCount()-RunListView.getLastVisiblePosition();
						if (rundata.requery()){
						Log.v(TAG,"Requery");}
					// The title colour is reset on every tick, so a change in the event's online
					// state shows within ten seconds.
					if (db.getCurrentEventOnline())
					{TitleTextView.setBackgroundResource(R.color.backgroundonline);}
					else
					{TitleTextView.setBackgroundResource(R.color.backgroundoffline);}

					// Follow new runs if the last row was visible before the refresh
					if (x==1){RunListView.setSelection(RunListView.getCount()-1);
			
							}
				}
			}
		}
