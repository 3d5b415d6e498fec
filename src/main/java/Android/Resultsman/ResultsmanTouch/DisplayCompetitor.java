package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the currently selected competitor's details and run records. The run table's columns
 * depend on the event's trap count, and the run cursor is requeried on every timer tick while this
 * screen is running.
 */
public class DisplayCompetitor extends Activity {
	private String TAG = "DisplayCompetitor";
	private TextView CompNumber;
	private TextView CompName;
	private TextView Vehicle;
	private TextView Capacity;
	private TextView TitleTextView;
	private TextView GroupTitle;
	private ListView RunListView;
	private Cursor rundata;
	private int compID; // the competitor shown, made current again on each resume
	final DBAdapter db = new DBAdapter(this); // Define the Database Connection
												// class
	MyCount counter = new MyCount(600000, 10000); // timer for displaying
													// results data

	static int maxtraps;
	
	public void onClick(TextView GroupTitle)
	{
		Intent CompListIntent = new Intent(getApplicationContext(),
				DisplayCompList.class);
		// Call the competitor list intent
		startActivity(CompListIntent); 

	}

	// -------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compdisplaylayout);
		RunListView = (ListView) findViewById(R.id.runListView);
		TitleTextView = (TextView) findViewById(R.id.EventNameView);
		// The database must be open before fillCompDetails runs below, since that reads the
		// competitor, event and group from it.
		db.open();
		compID = db.getCurrentCompID();

		CompNumber = (TextView) findViewById(R.id.CompNumberView);
		CompName = (TextView) findViewById(R.id.CompNameView);
		Vehicle = (TextView) findViewById(R.id.VehicleView);
		Capacity = (TextView) findViewById(R.id.CapacityView);
		GroupTitle = (TextView) findViewById(R.id.groupTextView);		
		GroupTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent CompListIntent = new Intent(
						getApplicationContext(), DisplayCompList.class);
				// Call the competitor list intent
				startActivity(CompListIntent);				
			}

		});	
		// Must run before counter.start, because onTick requeries rundata and rundata is only
		// assigned inside fillCompDetails.
		fillCompDetails();
		counter.start(); //start updating results data

	}
	// ---- End of commands executed when first created
	// ------------------------------------------------------

	// Start Stop and Destroy subroutines
	// -----------------------------------------------------------------

	// ---------------------------
	protected void onStop() {
		super.onStop();
		// Reset the currently selected competitor
		db.setCurrentComp(0);
		counter.cancel();
	}

	// ---------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the competitor that onStop reset and restarts the timer it cancelled. This also
		// runs straight after onCreate, which has already opened the database and started the timer.
		// The database stays open until onDestroy, as the managed run cursor is requeried on restart.
		db.open();
		db.setCurrentComp(compID);
		counter.start();
	}

	// ---------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		counter.cancel();
		db.close();
	}

	// Create the Options Menu
	// /---------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)

	{
		// Refresh the competitor display instead of showing a menu
		Toast.makeText(getApplicationContext(), "Refreshing Data", Toast.LENGTH_SHORT).show();			
		// Returning false means no menu is shown, so the menu key acts only as a manual refresh.
		fillCompDetails();
		return false;
	}

	// --------------------------------------------------------------------------------------------------------------
	private void fillCompDetails() { // Fill Competitor Title Screen and get
										// Competitor Run Data

		Cursor comprec = db.getCompRecord(db.getCurrentCompID()); // Get currently
																	// selected
																	// competitor
																	// record
		db.setCurrentGroup(comprec.getInt(comprec
				.getColumnIndex("GroupID")));

		TitleTextView.setText(db.getCurrentEventName());
		CompNumber.setText(comprec.getString(comprec
				.getColumnIndex("CompNumber")));
		// If either name column is NULL, getString returns null and the text shows the word null.
		CompName.setText(comprec.getString(comprec
				.getColumnIndex("FirstName"))
				+ " "
				+ comprec.getString(comprec
						.getColumnIndex("LastName")));

		Vehicle.setText(comprec.getString(comprec
				.getColumnIndex("Vehicle")));
		Capacity.setText(comprec.getString(comprec
				.getColumnIndex("Capacity")));
		comprec.close();
		// The group name comes from the GroupID just stored from the competitor's record, so that
		// store must stay before this line.
		GroupTitle.setText(db.getCurrentGroupName());

		if (rundata != null) { // the last refresh's cursor
			stopManagingCursor(rundata);
			rundata.close();
		}
		rundata = db.allRunRecords(false); // Get the run records
		RunListView = (ListView) findViewById(R.id.runListView);
		rundata.moveToFirst();
		// A managed cursor is deactivated and requeried with the activity lifecycle and closed
		// when the activity is destroyed. Each refresh manages a new one in place of the last.
		startManagingCursor(rundata);

		// Trap counts 1 to 8 pick compdisplayrowN and bind Time plus Trap1 to TrapN. Any other
		// value, including 0, 9 or more, or a negative count, uses the nine-trap layout. Column
		// names and view IDs are bound by position, so both arrays must keep the same length and
		// order. For example, a count of 3 uses rowlayout[2], compdisplayrow3, with four columns
		// bound to four views.
		switch (db.getCurrentTrapCount()) {
		case 1: {
			String[] columns = new String[] { "Time",
					"Trap1" }; // Time and data fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1 };

			// SimpleCursorAdapter needs the run cursor to include an _id column.
			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[0], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 2: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2" }; // Time
																		// and
																		// data
																		// fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[1], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 3: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3" }; // Time and data fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[2], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 4: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4" }; // Time
																		// and
																		// data
																		// fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[3], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 5: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4",
					"Trap5" }; // Time and data fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4, R.layout.compdisplayrow5 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[4], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4,
							R.id.CompDisplayField5 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 6: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4",
					"Trap5", "Trap6" }; // Time
																		// and
																		// data
																		// fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4, R.layout.compdisplayrow5,
					R.layout.compdisplayrow6 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[5], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4,
							R.id.CompDisplayField5, R.id.CompDisplayField6 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 7: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4",
					"Trap5", "Trap6",
					"Trap7" }; // Time and data fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4, R.layout.compdisplayrow5,
					R.layout.compdisplayrow6, R.layout.compdisplayrow7 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[6], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4,
							R.id.CompDisplayField5, R.id.CompDisplayField6,
							R.id.CompDisplayField7 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		case 8: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4",
					"Trap5", "Trap6",
					"Trap7", "Trap8" }; // Time
																		// and
																		// data
																		// fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4, R.layout.compdisplayrow5,
					R.layout.compdisplayrow6, R.layout.compdisplayrow7,
					R.layout.compdisplayrow8 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[7], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4,
							R.id.CompDisplayField5, R.id.CompDisplayField6,
							R.id.CompDisplayField7, R.id.CompDisplayField8 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		default: {
			String[] columns = new String[] { "Time",
					"Trap1", "Trap2",
					"Trap3", "Trap4",
					"Trap5", "Trap6",
					"Trap7", "Trap8",
					"Trap9" }; // Time and data fields
			// the XML defined views which the data will be bound to
			final int[] rowlayout = new int[] { R.layout.compdisplayrow1,
					R.layout.compdisplayrow2, R.layout.compdisplayrow3,
					R.layout.compdisplayrow4, R.layout.compdisplayrow5,
					R.layout.compdisplayrow6, R.layout.compdisplayrow7,
					R.layout.compdisplayrow8, R.layout.compdisplayrow9 };

			SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, rowlayout[8], // get
																	// the
																	// appropriate
																	// layout
					rundata, columns, new int[] { R.id.CompDisplayTime,
							R.id.CompDisplayField1, R.id.CompDisplayField2,
							R.id.CompDisplayField3, R.id.CompDisplayField4,
							R.id.CompDisplayField5, R.id.CompDisplayField6,
							R.id.CompDisplayField7, R.id.CompDisplayField8,
							R.id.CompDisplayField9 });
			RunListView.setAdapter(mAdapter);
		}
			break;
		}

	}

	/**
	 * Built with 600000 ms and 10000 ms, so each run lasts ten minutes and ticks about sixty
	 * times. It restarts at the end only while the current event is online; otherwise refreshing
	 * stops until onResume starts it again.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (db.getCurrentEventOnline())
				counter.start();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Requerying the same cursor lets the adapter bound to it show new run records without
			// rebinding.
			rundata.requery();
			// Checked on every tick, so the title colour follows the online flag within about ten
			// seconds.
			if (db.getCurrentEventOnline())
				TitleTextView.setBackgroundResource(R.color.backgroundonline);		
			else
				TitleTextView.setBackgroundResource(R.color.backgroundoffline);		
		}
	}

}
