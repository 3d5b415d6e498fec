/*
 * Keeps a local SQLite copy of race event data: events, competitor groups, competitors and timed
 * runs, plus a one-row MiscTable holding the current database name, year, event, group and
 * competitor. DatabaseHelper creates the tables, and open() must run before any other method
 * because it sets the db handle they all use. Most getters and setters resolve "current" values
 * through MiscTable, so event-level calls act on whichever EventUID it holds. downLoadEventList
 * replaces EventTable from a downloaded XML list. downLoadEventDB polls the current event and
 * either rebuilds or upserts GroupTable, CompTable and RunTable, then stores the server's poll
 * time.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DBAdapter {
	//	 Public Database fields
	public static final String KEY_COMPNUMBER = "CompNumber";
	public static final String KEY_FIRST_NAME = "FirstName";
	public static final String KEY_LAST_NAME = "LastName";
	public static final String KEY_VEHICLE = "Vehicle";
	public static final String KEY_CAPACITY = "Capacity";
	public static final String KEY_COMPUID = "CompUID";
	public static final String KEY_COMPID = "CompID";
	/**
	 * KEY_COMP_NUMBER names the same column as KEY_COMPNUMBER, and KEY_TIMESTAMP the same as
	 * KEY_TEXT_VALUE, so either constant of a pair can be used.
	 */
	public static final String KEY_COMP_NUMBER = "CompNumber";
	public static final String KEY_TIME = "Time";
	public static final String KEY_TIMESTAMP = "TextValue";
	public static final String KEY_HANDICAP = "Handicap";
	public static final String KEY_TRAP = "Trap";
	public static final String KEY_TEXT_VALUE = "TextValue";
	public static final String KEY_INT_VALUE = "IntValue";
	public static final String KEY_IDSTRING = "IDString";
	public static final String KEY_MODE = "Mode";
	public static final String KEY_GROUPUID = "GroupUID";
	public static final String KEY_GROUP_NAME = "GroupName";
	public static final String KEY_GROUP_TITLE = "GroupTitle";
	public static final String KEY_COMP_GROUPID = "GroupID";
	public static final String KEY_TRAPHEADINGS = "TrapHeadings";
	public static final String KEY_RUNUID = "RunUID";
	public static String currentgrouptitle;

	
	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "resultsman";
	private static final String COMP_TABLE = "CompTable";
	private static final String EVENT_TABLE = "EventTable";
	private static final String MISC_TABLE = "MiscTable";
	private static final String RUN_TABLE ="RunTable";
	private static final String GROUP_TABLE = "GroupTable";
	/**
	 * SeasonTable is created only by dropEventTable; onCreate, onUpgrade and recreateDatabase
	 * never touch it.
	 */
	private static final String SEASON_TABLE_CREATE = "create table SeasonTable (_id int primary key ," +
			"Year text key);";
	/**
	 * CompUID is the primary key; _id is a plain int column, so it holds only what the inserted
	 * ContentValues supply.
	 */
	private static final String COMP_TABLE_CREATE = 
		"create table CompTable " + "(_id int," +
				KEY_COMPUID + " bigint primary key, "+
				KEY_COMPNUMBER + "  text  , " +
				KEY_FIRST_NAME + " text  , " +
				KEY_LAST_NAME + " text, " +
				KEY_VEHICLE + " text ," +
				KEY_CAPACITY + " text  ," +
				KEY_HANDICAP + " text  ," +
				"Year" + " text  , " +
				KEY_COMP_GROUPID + " text ," +
				"Favourite int );";
		
	private static final String EVENT_TABLE_CREATE =
			"create table EventTable " + "(_id int," +
				"EventUID" + " bigint primary key ," +
				"EventName " + " text not null," +
				KEY_TRAPHEADINGS + " text not null," + 
				"PollTime" + " text," +
				"Traps" + " int," +
				"Year" + " text," +
				"DB" + " text, " +
				"OnlineState int" + ");";
				
				
	/**
	 * Runs keep up to eleven per-trap values in fixed columns Trap0 to Trap10, with GridPos giving
	 * the display order used by allRunRecords.
	 */
	private static final String RUN_TABLE_CREATE =
		"create table RunTable " + "(_id  int ," + 
				KEY_RUNUID + " bigint primary key," +
				KEY_COMPID + " bigint," +
				KEY_COMPNUMBER + " text ," +
				KEY_MODE + " int ," +
				"GridPos int," +
				KEY_TIME + "  text ," +
				"Trap0 text ," +
				"Trap1 text ," +
				"Trap2 text ," +
				"Trap3 text ," +
				"Trap4 text," +
				"Trap5 text," +
				"Trap6 text ," +
				"Trap7 text," +
				"Trap8 text ," +
				"Trap9 text , " +
				"Trap10 text " +
				");";
	
		
	private static final String GROUP_TABLE_CREATE = 
			"create table " + GROUP_TABLE + " (_id int," + 
			KEY_GROUPUID + " bigint primary key,"+
			KEY_GROUP_NAME + " text," +
			KEY_GROUP_TITLE + "  text" +
						");";
	/**
	 * MiscTable has no key; the code treats it as a single row with Row = 1, which every setter
	 * matches in its update.
	 */
	private static final String MISC_TABLE_CREATE = "create table MiscTable" + " (Row int " +
			",DB" + "  text," +
			"Year" + " text," +
			"EventID" + " bigint," +
			KEY_COMP_GROUPID + " bigint," +
			KEY_COMPID + " bigint," +
			"Refresh" + " int" + ")";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards all stored data.
	 */
	private static final int DATABASE_VERSION = 2;
			
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * No MiscTable row is inserted here; that row only appears through initMiscTable, which
		 * recreateDatabase calls, for example from DatabaseExists when EventTable is empty.
		 */
		public void onCreate(SQLiteDatabase db)
		{
			
			db.execSQL(COMP_TABLE_CREATE);
			db.execSQL(EVENT_TABLE_CREATE);
			db.execSQL(RUN_TABLE_CREATE);
			db.execSQL(GROUP_TABLE_CREATE);
			db.execSQL(MISC_TABLE_CREATE);

			Log.v(TAG, "onCreate Database ");

		}

		/**
		 * The old and new version numbers are ignored: every upgrade drops all five tables and
		 * rebuilds them empty.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + COMP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + RUN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MISC_TABLE);
			onCreate(db);
		}
	}

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	//---opens the database---
	public DBAdapter open() throws SQLException
	{
		// The first call creates or upgrades the database through DatabaseHelper before returning
		// the handle that every other method uses.
		db = DBHelper.getWritableDatabase();
		Log.v(TAG, "Opening Database");
		return this;
	}

	//---closes the database---	
	public void close() 
	{
		Log.v(TAG, "Closing Database");
		// Closing the helper also closes db, so open() has to be called again before further use.
		DBHelper.close();
	}
	/**
	 * Tables are recreated before initMiscTable runs, because that method inserts into the fresh
	 * MiscTable. Without that row the current-value getters would have nothing to read.
	 */
	public void recreateDatabase()
{
		Log.v(TAG, "Recreating Database");
    	db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + COMP_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + RUN_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + MISC_TABLE);
        db.execSQL(COMP_TABLE_CREATE);
        db.execSQL(EVENT_TABLE_CREATE);
        db.execSQL(RUN_TABLE_CREATE);
        db.execSQL(GROUP_TABLE_CREATE);
        db.execSQL(MISC_TABLE_CREATE);
         initMiscTable();
         deallocCachedSqlStatements();

		
}

	/**
	 * Uses reflection to call a non-public method of that name on the runtime class of db.
	 * getDeclaredMethod does not search superclasses, and any failure is only logged, so callers
	 * carry on either way.
	 */
	public void deallocCachedSqlStatements(){
		try{
		Class<?> c = Class.forName(db.getClass().getName());
		Method m = c.getDeclaredMethod("deallocCachedSqlStatements");
		m.setAccessible(true);
		m.invoke(db);
		} catch (Exception e)
	{
		Log.e(getClass().getSimpleName(), "deallocCachedSqlStatements() failed", e);

		
	}
}
	
	/**
	 * Seeds the state row: 0 for event, group and competitor means none is selected. Because
	 * MiscTable has no key, each call adds another row.
	 */
	public void initMiscTable()
	{
		Log.v(TAG, "Initialising Misc Table");
		ContentValues  initialValues = new ContentValues();
		initialValues.put("Row", "1");
		initialValues.put("DB", "ResultsMan");
		initialValues.put("Year", "2012");
		initialValues.put("EventID", 0);
		initialValues.put(KEY_COMP_GROUPID, 0);
		initialValues.put(KEY_COMPID, 0);
		initialValues.put("Refresh", 0);
		db.insert(MISC_TABLE, null,  initialValues);
		deallocCachedSqlStatements();
	
	}
	
	/**
	 * When this runs inside another transaction, as it does in downLoadEventList, the nested
	 * transaction commits only with the outer one.
	 */
	public void setCurrentEvent(int EventID){
		Log.v(TAG, "Setting Current Event ID to " + EventID);
		ContentValues miscRec = new ContentValues();
	
		db.beginTransaction();
		try{

		miscRec.put("EventID", EventID);
		db.update(MISC_TABLE, miscRec, "Row = ?", new String[]{"1"});
		db.setTransactionSuccessful();
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting current EventID " + ex);
		}
		db.endTransaction();
	}
	
	public void setCurrentEventOnlineState(){
		
	}
	
	/**
	 * The stored year becomes the Year parameter of the event-list URL built in downLoadEventList.
	 */
	public void setCurrentYear(String Year){
	
		ContentValues miscRec = new ContentValues();
	
		db.beginTransaction();
		try{
		miscRec.put("Year", Year);
		db.update(MISC_TABLE, miscRec, "Row = ?", new String[]{"1"});
		db.setTransactionSuccessful();
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting current year " + ex);
		}
		db.endTransaction();
	}
	
	/**
	 * The stored name feeds both download URLs through getCurrentDB and DataSourceSuffix.
	 */
	public void setCurrentDB(String DB){
	
		ContentValues miscRec = new ContentValues();
		Log.v(TAG, "Setting current Database to  " + DB);
		db.beginTransaction();
		try{
		miscRec.put("DB", DB);
		db.update(MISC_TABLE, miscRec, "Row = ?", new String[]{"1"});
		db.setTransactionSuccessful();
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting current DB " + ex);
		}
		db.endTransaction();
	}
	
	/**
	 * A group ID of 0 makes getCompetitorRecords return every competitor instead of one group.
	 */
	public void setCurrentGroup(int GroupID){
		Log.v(TAG, "Setting Current Group ID to " + GroupID);
		ContentValues miscRec = new ContentValues();
		db.beginTransaction();
		try{
		miscRec.put(KEY_COMP_GROUPID, GroupID);
		db.update(MISC_TABLE, miscRec, "Row = ?", new String[]{"1"});
		db.setTransactionSuccessful();
	
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting current groupid " + ex);
		} finally {
		db.endTransaction();
		}
	
	}
	
	/**
	 * allRunRecords(false) filters runs by this ID.
	 */
	public void setCurrentComp(int CompID){
		Log.v(TAG, "Setting current Competitor ID to " + CompID);
		ContentValues miscRec = new ContentValues();
		db.beginTransaction();
		try{
		miscRec.put(KEY_COMPID, CompID);
		db.update(MISC_TABLE, miscRec, "Row = ?", new String[]{"1"});
		db.setTransactionSuccessful();
	
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting Current Competitor ID  " + ex);
		} finally{
		db.endTransaction();
		}
		
	}
	
	/**
	 * Updates only the EventTable row of the current event. If the current event is 0 or absent,
	 * no row matches and nothing changes.
	 */
	public void setCurrentPolltime(String polltime){
		Log.v(TAG, "set Polltime = " + polltime);
		ContentValues eventRec = new ContentValues();
		db.beginTransaction();
		try{
		eventRec.put("PollTime", polltime);
		db.update(EVENT_TABLE, eventRec, "EventUID = ?", new String[]{String.valueOf(getCurrentEventID())});
		db.setTransactionSuccessful();
		
		} catch (SQLException ex)
		{
			Log.v(TAG, "ERROR setting polltime " + ex);
		} finally{
		db.endTransaction();
		}
		
	}
	
	/**
	 * Stores the trap count reported by the poll feed on the current event's row, and
	 * getCurrentTrapCount and currentNumberOfTraps read it back.
	 */
	private void setTrapCount(int trapcount)
	{
		ContentValues eventRec = new ContentValues();
		db.beginTransaction();
		try{
		eventRec.put("Traps", trapcount);
		db.update(EVENT_TABLE, eventRec, "EventUID = ?", new String[]{String.valueOf(getCurrentEventID())});
		db.setTransactionSuccessful();
		} catch(SQLException ex)
		{
			Log.v(TAG, "ERROR setting trapcount " + ex);
		} finally{
			db.endTransaction();
		}
	
  	}
	
	/**
	 * Android binds a Boolean as 1 or 0, which is the value getCurrentEventOnline compares
	 * against.
	 */
	private void setEventOnlineState(Boolean state)
{
ContentValues eventRec = new ContentValues();
db.beginTransaction();
Log.v(TAG, " Event Online = " + state);
try{
	eventRec.put("OnlineState", state);
	db.update(EVENT_TABLE, eventRec, "EventUID = ?", new String[]{String.valueOf(getCurrentEventID())});
	db.setTransactionSuccessful();
	} catch(SQLException ex)
	{
		Log.v(TAG, "ERROR setting onlinestatus " + ex);
	} finally{
		db.endTransaction();
	}
	
}
	
	/**
	 * Any failure, such as a missing MiscTable row where getString reads past the end of an empty
	 * cursor, is swallowed, and the default name is returned.
	 */
	public String getCurrentDB(){
		String currentDB = "ResultsMan";
try{
		Log.v(TAG, "Get Current DB");
		Cursor eventrecord = db.query(MISC_TABLE, new String[] {"DB"},
		"Row = ?", new String[] {"1"},
		null, null, null);
		 eventrecord.moveToPosition(0);
		 Log.v(TAG, "Current DB =" + eventrecord.getString(eventrecord.getColumnIndex("DB")));
		 currentDB = eventrecord.getString(eventrecord.getColumnIndex("DB"));
		 eventrecord.close();
} catch (Exception e){
	
}
		return currentDB;
	}
	
	
	/**
	 * Unlike getCurrentDB, nothing is caught here, so an empty MiscTable makes getString throw.
	 */
	public String getCurrentYear(){
		Cursor eventrecord = db.query(MISC_TABLE, new String[] {"Year"},
				"Row = ?", new String[] {"1"},
				null, null, null);
		 eventrecord.moveToPosition(0);
		 String year = eventrecord.getString(eventrecord.getColumnIndex("Year"));
		 eventrecord.close();
		return(year);
	}
	
	/**
	 * Returns 0 on any exception, which is the same value as "no current event", so callers cannot
	 * tell the two apart.
	 */
	public int getCurrentEventID(){
		int eventID = 0;
try{		
		Cursor eventrecord = db.query(MISC_TABLE, new String[] {"EventID"},
				"Row = ?", new String[] {"1"},
				null, null, null);
		
		 eventrecord.moveToPosition(0);
		 eventID = eventrecord.getInt(eventrecord.getColumnIndex("EventID"));
		 eventrecord.close();
} catch (Exception e){
	
}
 return eventID;	
	}
	
	/**
	 * This query has no Row filter, so it reads whichever MiscTable row comes back first.
	 */
	public int getCurrentGroupID(){
		int groupID= 0;
		try{		
		Cursor eventrecord = db.query(MISC_TABLE, new String[] {KEY_COMP_GROUPID},
				null, null,
				null, null, null);		
		 eventrecord.moveToPosition(0);
		 groupID = eventrecord.getInt(eventrecord.getColumnIndex(KEY_COMP_GROUPID));
		 eventrecord.close();
		} catch(Exception ex){
			Log.v(TAG, "GetcurrentGroup error" + ex);
		}
		 return groupID;	
	}
	
	public int getCurrentCompID(){
		Cursor eventrecord = db.query(MISC_TABLE, new String[] {KEY_COMPID},
				"Row = ?", new String[] {"1"},
				null, null, null);
		int compID = 0;
		// The row count is checked first, so an empty MiscTable yields 0 rather than an exception.
		if (eventrecord.getCount() > 0){
		 eventrecord.moveToPosition(0);
		 compID = eventrecord.getInt(eventrecord.getColumnIndex(KEY_COMPID));
		}
		eventrecord.close();
		return compID;	
	}

	/**
	 * Throws when the current event has no EventTable row, for example right after
	 * downLoadEventList resets the event to 0.
	 */
	public String getCurrentEventName(){
		Cursor eventrecord =db.query(EVENT_TABLE, new String[]{"EventName"},
				"EventUID = ?", new String[] {String.valueOf(getCurrentEventID())},
				null, null, null);
				eventrecord.moveToPosition(0);
		String name = eventrecord.getString(eventrecord.getColumnIndex("EventName"));
		eventrecord.close();
		return name;
	}
	
	/**
	 * Unlike currentNumberOfTraps, there is no fallback here, so a missing event row makes getInt
	 * throw.
	 */
	public int getCurrentTrapCount()
	{
		Cursor eventrecord =db.query(EVENT_TABLE, new String[]{"Traps"},
				"EventUID = ?", new String[] {String.valueOf(getCurrentEventID())},
				null, null, null);
				eventrecord.moveToPosition(0);
		int traps = eventrecord.getInt(eventrecord.getColumnIndex("Traps"));
		eventrecord.close();
		return traps;
	}
	
/**
 * Joins name and title with a space: name "A" and title "B" give "A B". A null title gives "A
 * null" through Java string concatenation.
 */
public String getCurrentGroupName(){
		
		Cursor grouprecord = db.query(GROUP_TABLE, new String[]{"GroupName", "GroupTitle"},
				"GroupUID = ?", new String[] {String.valueOf(getCurrentGroupID())},
				null, null, null);
		grouprecord.moveToPosition(0);
		String name = grouprecord.getString(grouprecord.getColumnIndex("GroupName")) + " " + grouprecord.getString(grouprecord.getColumnIndex("GroupTitle"));
		grouprecord.close();
		return name;
	}

/**
 * Returns null while no poll has been saved; downLoadEventDB treats that as the signal for a full
 * rebuild.
 */
public String getCurrentPollTime(){
	Cursor eventrecord =db.query(EVENT_TABLE, new String[]{"PollTime"},
			"EventUID = ?", new String[] {String.valueOf(getCurrentEventID())},
			null, null, null);
			eventrecord.moveToPosition(0);
	String polltime = eventrecord.getString(eventrecord.getColumnIndex("PollTime"));
	eventrecord.close();
	return polltime;
}

public boolean getCurrentEventOnline()
{
	Cursor eventrecord =db.query(EVENT_TABLE, new String[]{"OnlineState"},
			"EventUID = ?", new String[] {String.valueOf(getCurrentEventID())},
			null, null, null);
			// No current event (the list before one is picked) is not online.
			boolean online = eventrecord.moveToPosition(0)
					&& (eventrecord.getInt(eventrecord.getColumnIndex("OnlineState")) == 1);
			eventrecord.close();
			return online;
}

	/**
	 * Returns true only when EventTable has at least one row. For an empty table or a query error,
	 * it wipes and recreates every table, seeds MiscTable and returns false, so this call can
	 * destroy data.
	 */
	public boolean DatabaseExists()
	{
	try{
		Cursor eventrecord = db.query(EVENT_TABLE, new String[]{"EventUID"},
				null, null, null, null, null);
		 eventrecord.moveToPosition(0);
 		Log.v(TAG, "databaseexists");
 		boolean exists = eventrecord.getCount() > 0;
 		eventrecord.close();
 		if (exists){
 			return true;
 		}
	} catch (SQLiteException e)
	{
		Log.v(TAG, "SQLITE exception");
	}
 		 recreateDatabase();
		return false;
	}

	/**
	 * Appended to the poll URL; with the default name it yields "&DB=ResultsMan".
	 */
	public String DataSourceSuffix()
	{
		return "&DB=" + getCurrentDB();
		
	}
	
	/**
	 * The cursor comes back positioned on the first match, and the caller must close it. With no
	 * match, moveToFirst leaves an empty cursor.
	 */
	public Cursor getCompRecord(int CompID) {
		Log.v(TAG, "CompID " + CompID);
		String[] columns ={KEY_COMPNUMBER,KEY_FIRST_NAME,KEY_LAST_NAME,KEY_VEHICLE,KEY_CAPACITY,KEY_COMP_GROUPID};
		String[] selection = {String.valueOf(CompID)};
		Cursor mCursor = db.query(COMP_TABLE,  columns,
				 KEY_COMPUID + "=?", selection,
				null, null, null);
	if (mCursor != null) {
			
			mCursor.moveToFirst();
		}
		Log.v(TAG, "comprecord exit");

		return mCursor;

	}

	// Makes the competitor with this number the current one; false when no competitor has it.
	public boolean setCurrentCompNumber(String CompNumber){
		Cursor mCursor = db.query(COMP_TABLE, new String[] {KEY_COMPUID}, KEY_COMPNUMBER + "=?",
				new String[] {CompNumber}, null, null, null);
		// If several competitors share a number, the first row returned becomes current.
		boolean found = mCursor.moveToFirst();
		if (found)
			setCurrentComp(mCursor.getInt(0));
		mCursor.close();
		return found;
	}

	/**
	 * Used by downLoadEventDB to choose between update and insert for a downloaded competitor.
	 */
	private boolean CompRecordExists(int CompID){
		
		String[] columns = {KEY_COMPNUMBER};
		String[] selection = {String.valueOf(CompID)};		
		Cursor mCursor = db.query(COMP_TABLE, columns, KEY_COMPUID + "=?", selection, null, null, null);
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		return exists;
		}
	/**
	 * The cursor includes _id for list adapters and is owned by the caller. A group ID of 0 or
	 * less returns all competitors.
	 */
	public Cursor getCompetitorRecords() {
		Log.v(TAG, "GetCompetitorRecords");
		Cursor mCursor;
		String[] columns = new String[]{"_id", KEY_COMPNUMBER,
							 KEY_FIRST_NAME, KEY_LAST_NAME, KEY_VEHICLE};
		if ((getCurrentGroupID() > 0)) {
			Log.v(TAG, "getCompetitor records by Class");
			 mCursor = db.query(COMP_TABLE, 
					 columns,
					 KEY_COMP_GROUPID + " = ?", new String[] {String.valueOf(getCurrentGroupID())},
					 null, null, null);
			 if (mCursor != null) {
					mCursor.moveToFirst();
				}
		} else{
			 Log.v(TAG, "getallCompetitor records ");

			 mCursor = db.query(COMP_TABLE, columns, null, 
					 null, null, null, null);
			 if (mCursor != null) {
					mCursor.moveToFirst();
				} 

		}
		
		return mCursor;
		
	}
	
	/**
	 * Also resets SeasonTable, so both tables are empty afterwards.
	 */
	public void dropEventTable(){
		db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
		db.execSQL(EVENT_TABLE_CREATE);
		db.execSQL("DROP TABLE IF EXISTS " + "SeasonTable");
		db.execSQL(SEASON_TABLE_CREATE);
	}
	
	
	
	/**
	 * Unlike the other cursor getters, this one is returned unpositioned.
	 */
	public Cursor getAllEventRecords()
	{
		Log.v(TAG, "Get all Event Records");

		return db.query(EVENT_TABLE, new String[] {"_id", "EventUID",
				"EventName", KEY_TRAPHEADINGS}, null, null, null, null, null);
	}
	
	/**
	 * The XML is fetched and parsed fully before any write is made. EventTable is then dropped and
	 * refilled inside one transaction. Since SQLite DDL is transactional, a failed insert rolls
	 * back the drop as well. An empty list still clears the table, but then returns false.
	 */
	public boolean downLoadEventList(boolean Refresh)
	{
		boolean downloaded = true;
		try{

					
	        /* Get a SAXParser from the SAXPArserFactory. */
	        SAXParserFactory spf = SAXParserFactory. newInstance();
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	      
	        
	        /* Get the XMLReader of the SAXParser we created. */
	        XMLReader xr = sp.getXMLReader();
	        /* Don't resolve external entities in the downloaded XML */
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        
	        /* Create URL object to point to the event list XML */
	        URL sourceUrl = new URL("http://www.eventtiming.example/Android/EventXQuery.php?DB=" + getCurrentDB() + "&Year="
	        		+ getCurrentYear());
	    
	        /* Create a new ContentHandler and apply it to the XML-Reader*/
	        EventListHandler elhdlr = new EventListHandler();
	        xr.setContentHandler(elhdlr);		
	        Log.v(TAG, "start transaction" + sourceUrl);
	        // Opening the stream performs the network request; a failure here is caught below
	        // before the database is touched.
	        xr.parse(new InputSource(sourceUrl.openStream()));
	        downloaded = elhdlr.TotalDownloadedEvents() > 0;
	        db.beginTransaction();
	         	dropEventTable();
	        	try {
	        		int i=0;
			while(i<elhdlr.TotalDownloadedEvents()){			
				db.insert(EVENT_TABLE,
						null,
						elhdlr.EventRecord(i));
				i++;
			}
			// The current event is reset because the previous ID may not exist in the new list.
			setCurrentEvent(0);
			db.setTransactionSuccessful();
	        	} catch (Exception e){
	        	    Log.e("Error in transaction", e.toString());
	        	    downloaded = false;
	        	}
	           	            finally {
	    	            db.endTransaction();
	    	            }
	       } catch (Exception e)
	        {
			Log.v(TAG, "XML Parsing Exception = " + e );
			downloaded = false;
	        }
			return downloaded;
	}
	
	
	/**
	 * Groups, competitors and runs are saved in three separate transactions, so a failure rolls
	 * back only that table while the others keep their changes. The online state is written once
	 * the run step ends. The poll time is written only when all three steps succeeded, so the next
	 * poll repeats the same request.
	 */
	public void downLoadEventDB() {
		try{
			
			    
		        SAXParserFactory spf = SAXParserFactory. newInstance();
		        spf.setNamespaceAware(true);
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        /* Don't resolve external entities in the downloaded XML */
		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	boolean newflag = false;
		        Log.v(TAG, "Polltime = " + getCurrentPollTime());
			// No poll time yet: the tables are rebuilt from scratch
			if (getCurrentPollTime() == null){
				Log.v(TAG, "Dropping Tables");
				newflag = true;
			}
		        // On the first poll getCurrentPollTime is null, and concatenation puts the text
		        // "PollTime=null" in the URL.
		        URL sourceUrl = new URL("http://www.eventtiming.example/Android/PollXEvent.php?EventID=" + getCurrentEventID()
				     + DataSourceSuffix() + "&PollTime=" + getCurrentPollTime());
		      
		    		Log.v(TAG, "URL = " + sourceUrl );
		        DBDownloadHandler dbhdlr = new DBDownloadHandler();
		        xr.setContentHandler(dbhdlr);
		        xr.parse(new InputSource(sourceUrl.openStream()));		
		        // Committed in its own transaction before the tables are saved, so it persists
		        // even if a later step fails.
		        setTrapCount(dbhdlr.TrapCount());  
		        // The poll time is stored only once all three tables are saved, so a failed save is
		        // asked for again on the next poll.
		        boolean saved = true;
		        

		        	
		        db.beginTransaction();
		        try{
		        	if (newflag)
		        		{
		        	            dropGroupTable();
		               			int i=0;
		        		while(i<dbhdlr.TotalDownloadedGroups()){
		        			db.insert(GROUP_TABLE,
		        				null,
		        				dbhdlr.GroupRecord(i));		
		        			i++;
		        		}
		              } else
		        {
		        		int i=0;
		        		while(i<dbhdlr.TotalDownloadedGroups()){
		        			// getAsInteger returns null when a record lacks GroupUID; unboxing
		        			// that throws, and the catch below rolls back the whole group
		        			// transaction.
		        			if (GroupRecordExists(dbhdlr.GroupRecord(i).getAsInteger(KEY_GROUPUID))) {
		        				db.update(GROUP_TABLE,
		        					dbhdlr.GroupRecord(i), KEY_GROUPUID + "= ?", new String[] {String.valueOf(dbhdlr.GroupRecord(i).get(KEY_GROUPUID))}
		        					);
		        			} else {
		        				db.insert(GROUP_TABLE,
		        					null,
		        					dbhdlr.GroupRecord(i));		
		        					}
		        				i++;		        			
		        			}
		        		}

		        	db.setTransactionSuccessful();
		        }  catch (Exception e) {
		        	saved = false;
				}
				finally {
					db.endTransaction();
				}
		        // In the rebuild branch the drop happens inside the transaction, so a failed
		        // insert leaves the old competitor table in place.
		        db.beginTransaction();
		        try{
		        	if(newflag)
		        	{
		        		dropCompTable();
		        		    int i=0;
		        		    while(i< dbhdlr.TotalDownloadedComps()){
		        			db.insert(COMP_TABLE,
		        				null,
		        				dbhdlr.CompRecord(i));		
		        			i++;
		        		}
		        		   db.setTransactionSuccessful();
		        	} else
		        	{
		        		int i=0;
		        		while(i<dbhdlr.TotalDownloadedComps()){
		        			if (CompRecordExists(dbhdlr.CompRecord(i).getAsInteger(KEY_COMPUID))) {
		        				db.update(COMP_TABLE,
		        					dbhdlr.CompRecord(i), KEY_COMPUID + "= ?", new String[] {String.valueOf(dbhdlr.CompRecord(i).get(KEY_COMPUID))});

		        			} else {
		                        db.insert(COMP_TABLE, null, dbhdlr.CompRecord(i));
		        			}
		        			i++;
		        		}
		        		   db.setTransactionSuccessful();
		        		
		        	}
				}
			catch (Exception e) {
				saved = false;
			}
				finally {
					db.endTransaction();
				}
		        
		        db.beginTransaction();
		        try{
		        	if (newflag){
		        		dropRunTable();
		        		int i=0;
		        		while(i<dbhdlr.TotalDownloadedRuns()){
		                    db.insert(RUN_TABLE, null, dbhdlr.RunRecord(i));
		                  i++;
		        	}
                        db.setTransactionSuccessful();

		        	} else {
                        int i=0;
                        while(i< dbhdlr.TotalDownloadedRuns()){
                              // The run UID is placed directly in the update's where clause
                              // instead of a bound argument.
                              int rID = dbhdlr.RunRecord(i).getAsInteger(KEY_RUNUID);
                              if (RunRecordExists(rID)) {
                                 db.update(RUN_TABLE,dbhdlr.RunRecord(i),KEY_RUNUID + " = " + rID , null);
                              } else {
                                     db.insert(RUN_TABLE, null, dbhdlr.RunRecord(i));
                                     }
                              i++;
                        }
                        db.setTransactionSuccessful();
					}
		        } catch (Exception e){
		        	Log.v(TAG, "Error in transaction " + e.toString());
		        	saved = false;
		        }
		        finally {
		        	db.endTransaction();
		        	// Runs once the run transaction has ended, whether it succeeded or not, so the
		        	// online flag is refreshed even after a failed save.
		        	setEventOnlineState(dbhdlr.online);
		        	if (saved)
		        		setCurrentPolltime(dbhdlr.CurrentPolltime());
		        }
		       } catch (Exception e)
		        {
					// A failure in building the URL, fetching or parsing lands here before any
					// table changes, so every table and the stored poll time stay as they were.
					Log.v(TAG, "Download event DB XML Parsing Exception = " + e.getMessage());
		        }
				
	}
	
	/**
	 * Leaves an empty CompTable with the current schema.
	 */
	public void dropCompTable()
	{
	  db.execSQL("DROP TABLE IF EXISTS " + COMP_TABLE);
      db.execSQL(COMP_TABLE_CREATE);
	}
	
	public void dropRunTable()
	{
		Log.v(TAG, "Dropping Run Table");
	  db.execSQL("DROP TABLE IF EXISTS " + RUN_TABLE);
      db.execSQL(RUN_TABLE_CREATE);		
	}
	
	/**
	 * Same existence test as CompRecordExists, but keyed on RunUID.
	 */
	private boolean RunRecordExists(int RunID){
		String[] columns = {KEY_RUNUID};
		String[] selection = {String.valueOf(RunID)};	
		Log.v(TAG, "Run Record Exists " + RunID);
		Cursor mCursor = db.query(RUN_TABLE, columns, KEY_RUNUID + "=?", selection, null, null, null);
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		if (exists) {	
			Log.v(TAG, "Run Record Exists " + RunID);
			return true;} else {
		        Log.v(TAG, "Run Record does not Exist " + RunID);
		        return false;
		}
	}

	
	/**
	 * With all true, every run is returned with its competitor number. Otherwise only the current
	 * competitor's runs come back. Both sort by GridPos and read Trap0 through Trap9.
	 */
	public Cursor allRunRecords(boolean all) {
		Cursor c;
		if (all) {
			Log.v(TAG, "allrunrecords");
			c = db.query(RUN_TABLE, new String[] {"_id", KEY_COMPNUMBER,
					KEY_TIME, "Trap0","Trap1","Trap2","Trap3","Trap4","Trap5","Trap6",
					"Trap7","Trap8","Trap9"}, null, null, null, null, "GridPos ASC");
		} else {
			                                     
		int cid = getCurrentCompID();
		 c= db.query(RUN_TABLE, new String[] {"_id", KEY_TIME, "Trap0","Trap1","Trap2","Trap3","Trap4","Trap5","Trap6",
					"Trap7","Trap8","Trap9"},
					"CompID = ?", new String[] {String.valueOf(cid)}, null, null, "GridPos ASC");		
		}
		return c;
	}
	
	
	/**
	 * Falls back to 7 traps when the current event has no row, where getCurrentTrapCount would
	 * throw instead.
	 */
	public int currentNumberOfTraps(){
		Cursor mCursor = db.query(EVENT_TABLE, new String[]{"Traps"},
				"EventUID= " + getCurrentEventID(), null,
				null, null, null
				);
		int traps = 7;
		if (mCursor.moveToFirst())
			traps = mCursor.getInt(mCursor.getColumnIndex("Traps"));
		mCursor.close();
		return traps;
		
	}
	
	private boolean GroupRecordExists(int GroupID){
		
		String[] columns = {KEY_GROUP_NAME};
		String[] selection = {String.valueOf(GroupID)};		
		Cursor mCursor = db.query(GROUP_TABLE, columns, KEY_GROUPUID + "=?", selection, null, null, null);
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		return exists;
		}
	
	/**
	 * Like getCurrentGroupName, this throws when no GroupTable row matches the current group.
	 */
	public String CurrentGroupTitle(){
		Cursor grouprecord = db.query(GROUP_TABLE, new String[]{KEY_GROUP_TITLE},
				"GroupUID = ?", new String[] {String.valueOf(getCurrentGroupID())},
				null, null, null);
		grouprecord.moveToPosition(0);
		String title = grouprecord.getString(grouprecord.getColumnIndex("GroupTitle"));
		grouprecord.close();
		return title;
	}
	
	public void dropGroupTable()
	{
		 db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);
	        db.execSQL(GROUP_TABLE_CREATE);
	}
	
	/**
	 * The cursor is moved to its first row before being returned, and the caller must close it.
	 */
	public 	Cursor getAllGroupRecords(){
		
		
		Cursor mCursor = db.query(GROUP_TABLE,
				new String[]{"_id", KEY_GROUP_NAME, KEY_GROUP_TITLE}, null, null,
				null, null, null);	
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		Log.v(TAG, "records = " + mCursor.getCount());
		return mCursor;
	}
}
