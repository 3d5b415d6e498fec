/*
 * Lists the events held in the local database and lets the user pick a season or data source
 * through dialogs, refresh the list, open the About screen or close. Picking an event makes it
 * current, downloads its data and opens the group list. On each resume the list is rebuilt, and a
 * stored competitor or event ID sends the user straight on to the competitor or group screen. A
 * 60-second timer downloads the current event's data in the background again after each run, while
 * the event stays online. The static fields carry the dialog choices and the stored IDs between
 * the dialogs, handlers and lifecycle methods.
 */
package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DisplayEventlist extends Activity {

	/**
	 * Loaded from the database in onCreate. updateEventListView acts on a nonzero value once and
	 * then sets it to 0, so coming back to this screen does not open the next screen again.
	 */
	static int currenteventid;
	static int currentcompid;

	/**
	 * Set to 0 (season), 1 (data source) or 2 (no data) before each showDialog call. Both click
	 * handlers serve every dialog, so this is how they know which choice is being made.
	 */
	private int whichdialog;

	/**
	 * Reset to 10 on each finish while the event is online, decremented otherwise. The timer stops
	 * once it is 0 or less, so after going offline it stops on the tenth offline finish, and at
	 * once for an event that was never online.
	 */
	static int countertimeout;

	private ListView mainListView;

	private SimpleCursorAdapter listAdapter;
	private String TAG = "DisplayEventList";

	static String selectedDB;
	static String originalDB;

	static String selectedyear;
	private String originalyear;
	protected boolean[] yearselector = new boolean[34];
	protected CharSequence[] years;
	/**
	 * The order matters: onCreateDialog preselects by index into this array, and
	 * DialogClickHandler maps the clicked index back to a name.
	 */
	protected CharSequence[] DBs = { "MMTS", "Jersey", "McAleer" };
	protected boolean[] DBSelector = new boolean[3];

	/**
	 * onTick does nothing, so only onFinish acts, once per 60-second run.
	 */
	MyCount counter = new MyCount(60000, 10000); // timer for displaying results
													// data

	final DBAdapter db = new DBAdapter(this);

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 1, 0, "Select Season");
		menu.add(0, 2, 0, "Data Source");
		menu.add(0, 3, 0, "Refresh");
		menu.add(0, 4, 0, "About");
		menu.add(0, 5, 0, "Close");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			whichdialog = 0;
			// Removing the dialog first makes onCreateDialog run again, so the dialog reads the
			// current source and season instead of reusing a cached one.
			removeDialog(0);
			showDialog(0);
			break;
		case 2:
			whichdialog = 1;
			removeDialog(1);
			showDialog(1);
			break;
		case 3:
			// Clearing both stored IDs stops updateEventListView from jumping to the group or
			// competitor screen after the rebuilt list loads.
			db.recreateDatabase();
			db.downLoadEventList(true);
			currenteventid = 0;
			currentcompid = 0;
			updateEventListView();
			break;
		case 4:
			Intent AboutIntent = new Intent(getApplicationContext(),
					Aboutscreen.class);
			// Call the About screen
			startActivity(AboutIntent);
			break;
		case 5:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Each dialog is removed and built afresh every time it is shown, so dialogs 0 and 1 record
	 * the source and season shown just before the choice, and dialog 2 puts those back.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int di = 0;

		switch (id) {
		case 1:

			builder.setTitle("Select Data Source");
			selectedDB = db.getCurrentDB();
			originalDB = selectedDB;
			originalyear = db.getCurrentYear();

			// Any stored source other than these two preselects index 0, "MMTS".
			if (selectedDB.equals("Jersey"))
				di = 1;
			if (selectedDB.equals("McAleer"))
				di = 2;

			builder.setSingleChoiceItems(DBs, di, new DialogClickHandler());

			break;
		case 2:
			builder.setTitle("No Data Available for " + db.getCurrentYear()
					+ " in the " + db.getCurrentDB() + " Database");
			builder.setMessage("Please Select another Data Source or Season");
			if (originalDB.equals(null))
				originalDB = "MMTS";
			if (originalyear.equals(null))
				originalyear = Integer.toString(Calendar.getInstance().get(
						Calendar.YEAR));

			// Puts back the source and season recorded when dialog 0 or 1 was last built, so the
			// database no longer points at the choice that gave no events.
			db.setCurrentDB(originalDB);
			db.setCurrentYear(originalyear);

			break;

		default:
			Log.v(TAG, "Selecting season");
			builder.setTitle("Select Season");
			selectedyear = db.getCurrentYear();
			originalyear = selectedyear;
			originalDB = db.getCurrentDB();

			Log.v(TAG, " Selected year = " + selectedyear);

			// Gives -1 when the stored year is not in the list (before 1980, for example), and
			// then no item is preselected.
			int i = Arrays.asList(Years()).indexOf(selectedyear);

			builder.setSingleChoiceItems(Years(), i, new DialogClickHandler());

		}

		builder.setPositiveButton("OK", new DialogButtonClickHandler());
		return builder.create();
	}

	public class DialogButtonClickHandler implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				switch (whichdialog) {
				case 1:
					db.setCurrentDB(selectedDB);
					break;
				case 2:
					break;
				default:
					db.setCurrentYear(selectedyear);
					break;
				}

				// Runs for every dialog, including case 2 where nothing changed, so the event list
				// is always downloaded again after OK. A season or source with no events shows
				// dialog 2, built afresh so its title and restore follow this choice.
				currenteventid = 0;
				currentcompid = 0;
				// Checking whichdialog stops dialog 2 from opening itself again when OK on dialog
				// 2 also finds no data.
				if (!db.downLoadEventList(true) && whichdialog != 2) {
					whichdialog = 2;
					removeDialog(2);
					showDialog(2);
				}
				updateEventListView();

				break;
			}
		}
	}

	public class DialogClickHandler implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {

			switch (whichdialog) {
			case 1:
				selectedDB = (String) DBs[which];
				break;
			default:

				Log.v(TAG, "Point 4");

				// Years() is rebuilt in the same order as the list shown, so which 0 is the
				// current year.
				selectedyear = (String) Years()[which];
				Log.v(TAG, "Point 5");

			}
		}
	}

	/**
	 * Builds the list from the current calendar year down to 1980 inclusive, newest first, so it
	 * holds the current year minus 1979 entries.
	 */
	private CharSequence[] Years() {

		List<String> yearlist = new ArrayList<String>();
		int yi;
		int thisyear = Calendar.getInstance().get(Calendar.YEAR);
		for (yi = thisyear; yi >= 1980; yi--)
			yearlist.add(Integer.toString(yi));
		return yearlist.toArray(new CharSequence[yearlist.size()]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		mainListView = (ListView) findViewById(R.id.mainListView);
		Log.v(TAG, "Start up 0");
		db.open();
		currenteventid = db.getCurrentEventID();
		currentcompid = db.getCurrentCompID();

		originalyear = Integer.toString(Calendar.getInstance().get(
				Calendar.YEAR));
		Log.v(TAG, "Starting activity");

		// The list is downloaded only on the first run. A failed download only shows a toast, and
		// start-up carries on.
		if (db.DatabaseExists() == false) { // First time loading application -
			// download all relevant data
			Log.v(TAG, "No Database available");
			boolean success = db.downLoadEventList(false);
			if (success == false)
				Toast.makeText(getApplicationContext(), "Unable to Download Event List!", 200).show();

		}

		originalDB = "MMTS";

		selectedDB = db.getCurrentDB();
		selectedyear = db.getCurrentYear();

		// A stored source that is not one of DBs falls back to "MMTS". The year check below falls
		// back in the same way to the current year set above.
		int i;
		for (i = 0; i < DBs.length; i++)
			if (selectedDB.equals(DBs[i]))
				originalDB = selectedDB;

		selectedDB = originalDB;

		years = Years();

		for (i = 0; i < years.length; i++)
			if (selectedyear.equals(years[i]))
				originalyear = selectedyear;

		selectedyear = originalyear;

		 
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		    @Override 
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    
		     // Only a different event clears the poll time, competitor and group. Choosing the
		     // same event again keeps them, but its data is still downloaded again below.
		     if (db.getCurrentEventID() != id)
		     {
		    	 Log.v(TAG, "Clearing database");

		    	db.setCurrentEvent((int)id); 
  				db.setCurrentPolltime(null);
  				db.setCurrentComp(0);
  				db.setCurrentGroup(0);
		     }
			// Cancelling before start makes the 60-second cycle begin again from the moment the
			// event is opened.
			counter.cancel();
			db.downLoadEventDB();

			currenteventid = 0;
			counter.start();
			Intent GroupListIntent = new Intent(getApplicationContext(),
					DisplayGroupList.class);	
	
			// Call the group list intent
			startActivity(GroupListIntent);
		    }
		});
		 
 
	}

	/**
	 * Restarts the timer that onPause cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateEventListView();
		counter.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Close the database
		counter.cancel();
		db.close();
	}

	public void onPause() {
		super.onPause();
		Log.v(TAG, "Pausing Activity");
		counter.cancel();
	}

	public void updateEventListView() {
		
		// The adapter is detached before its cursor is closed, so the list never reads a closed
		// cursor.
		mainListView.setAdapter(null);
		if (listAdapter != null)
			listAdapter.getCursor().close();
		Cursor eventlistcursor = db.getAllEventRecords();

		listAdapter = new SimpleCursorAdapter(this, R.layout.eventlistrow,
				eventlistcursor, new String[] { "EventName" },
				new int[] { R.id.eventlisteventname });
		mainListView.setAdapter(listAdapter);

		// The competitor is checked first, so a stored competitor wins over a stored event.
		if (currentcompid != 0)
		{
			currentcompid = 0;
			counter.start();
			Intent CompDisplayIntent = new Intent(getApplicationContext(),
					DisplayCompetitor.class);

			// Call the results display intent
			startActivity(CompDisplayIntent);
		}
		else
		if (currenteventid != 0)
		{
			currenteventid = 0;
			counter.start();
			Intent GroupListIntent = new Intent(getApplicationContext(),
					DisplayGroupList.class);
	
			// Call the group list intent
			startActivity(GroupListIntent);
		}
					
	}

	
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Offline finishes count down from 10. Each online finish resets the count to 10.
			countertimeout--;
			if (db.getCurrentEventOnline()) {
				countertimeout = 10;
			}
			// The download runs on every finish, including the one after which the timer stops.
			new UpdateDBTask().execute(null, null, null);

			if (countertimeout > 0)
				counter.start();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Runs downLoadEventDB off the UI thread. It always returns 0, and nothing is done with
	 * progress or the result.
	 */
	private class UpdateDBTask extends AsyncTask<URL, Integer, Long> {
		@Override
		protected Long doInBackground(URL... urls) {
			db.downLoadEventDB();
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
		}
	}
}
