/*
 * Parses an XML run list with SAX into an ordered list of ContentValues rows: a header row per
 * event element, one row per run element, plus a poll timestamp. Callers parse first, then read
 * the count, rows and timestamp.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;
import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RunListHandler extends DefaultHandler {

	public static final String TAG = "RunListHandler";

	public static final String KEY_COMPID = "CompID";
	public static final String KEY_COMPNUMBER = "CompNumber";
	public static final String KEY_TIME = "Time";
	public static final String KEY_MODE = "Mode";
	public static final String KEY_TRAP = "Trap";
	public static final String KEY_RUNUID = "RunUID";

	/**
	 * Static and not reset by startDocument, so it keeps the last polltime seen across parses and
	 * instances.
	 */
	private static String timestamp="";

	/**
	 * Static, so all handler instances share it and any new parse clears it.
	 */
	static Vector<ContentValues> RunList = new Vector<ContentValues>();

	/**
	 * Reset together with RunList and bumped on each add, so it equals the row count.
	 */
	int RunListIndex = 0;

	public void startDocument() throws SAXException {
		RunListIndex = 0;
		RunList.clear();
	}

	public void startElement(String NamespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		ContentValues RunRecordValues;
		
 		Log.v(TAG, "Localname "+localName );
		
		if (localName.equals("event")) {
			// header record: column titles and trap names for the run list
			RunRecordValues = new ContentValues();
			RunRecordValues.put(KEY_COMPID, attributes.getValue("000"));
			RunRecordValues.put(KEY_COMPNUMBER, "No.");
			RunRecordValues.put(KEY_TIME, "Time");
									// Mode holds the trap count as an integer, being every
									// attribute but two; five attributes give Mode 3 and trap1 to
									// trap3.
									RunRecordValues.put(KEY_MODE,
					attributes.getLength()-2);

			for (int i = 1; i <= (attributes.getLength()-2); i++) {
				RunRecordValues.put(KEY_TRAP + i,
						attributes.getValue("trap"+i));
			}

			RunList.add(RunRecordValues);
			RunListIndex++;

		}

		if (localName.equals("run")) {
			// attributes beyond compid, number, time and mode are trap times
			RunRecordValues = new ContentValues();
			RunRecordValues.put(KEY_COMPID, attributes.getValue("compid"));
			RunRecordValues.put(KEY_COMPNUMBER,
					attributes.getValue("number"));
			RunRecordValues.put(KEY_TIME, attributes.getValue("time"));
			RunRecordValues.put(KEY_MODE,
					attributes.getValue("mode"));

			// Seven attributes, for instance, give trap1 to trap3; an absent trapN attribute is
			// stored as null.
			for (int i = 1; i <= (attributes.getLength()-4); i++) {
				RunRecordValues.put(KEY_TRAP + i,
						attributes.getValue("trap"+i));
			}

			RunList.add(RunRecordValues);
			RunListIndex++;

		}
		
		if (localName.equals("polltime")) {
			// Reads the first attribute by position, whatever its name.
			timestamp = attributes.getValue(0);
		}

	}

	public int TotalDownloadedRuns() {
		return RunListIndex;
	}

	/**
	 * Rows keep document order; an index outside 0 to count minus one throws from Vector.get.
	 */
	public ContentValues RunRecord(int i) {
		return RunList.get(i);
	}

	public String TimeStamp() {
		return timestamp;
	}

}
