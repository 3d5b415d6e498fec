/*
 * SAX handler for a competitor list: each comp element becomes a ContentValues row holding id,
 * number, first and last name, vehicle and capacity, and a group element sets the current group
 * label. Callers parse a document, then read TotalDownloadedComps and fetch each row by index with
 * CompRecord.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;
import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

 public class CompListHandler extends DefaultHandler
 {
 	private static final String TAG = "CompListHandler";
 	
 	
		public static final String KEY_COMPUID = "CompUID";
		public static final String KEY_COMP_NUMBER = "CompNumber";
		public static final String KEY_FIRST_NAME = "FirstName";
		public static final String KEY_LAST_NAME = "LastName";
		public static final String KEY_VEHICLE = "Vehicle";
		public static final String KEY_CAPACITY = "Capacity";
		public static final String KEY_HANDICAP = "Handicap";
		public static final String KEY_GROUP_NAME = "GroupName";
	
	
	/**
	 * Static, so every instance shares one list; startDocument on any instance clears rows that
	 * another instance has collected.
	 */
	static Vector<ContentValues> CompList = new Vector<ContentValues>();
	
	
	int CompListIndex = 0;
	String currentgroupname = "";
	
    
	public void startDocument() throws SAXException 
	{
		// this method is called just 1 time  by the SAX parser, at the beginning of the document
		
	
		CompList.clear();
		CompListIndex = 0;
		// The label stays the literal "False" until a group element is seen, so a document without
		// one returns that text from CurrentGroupTitle.
		currentgroupname = "False";
		
    }
	 
	public void startElement(	String uri, String localName,
			String qName, Attributes attribs)
	throws SAXException 
	{
		
		// this method is called every time the parser encounters an opening element
		
		if(localName.equals("comp"))
		{
			
				ContentValues initialValues = new ContentValues();
		    	initialValues.put(KEY_COMPUID, attribs.getValue("id"));
		    	initialValues.put(KEY_COMP_NUMBER, attribs.getValue("no"));
		    	initialValues.put(KEY_FIRST_NAME, attribs.getValue("fn"));
		    	initialValues.put(KEY_LAST_NAME, attribs.getValue("ln"));
		    	initialValues.put(KEY_VEHICLE, attribs.getValue("v"));
		    	initialValues.put(KEY_CAPACITY, attribs.getValue("cc"));
		    	Log.v(TAG, "Vehicle  " + attribs.getValue("v"));
		    	CompList.add(initialValues);
				CompListIndex++;
		
			
		}
		if(localName.equals("group"))
		{
			// Name "A" and title "Road" give "A Road"; a missing attribute comes back from
			// getValue as null and is joined as the text "null".
			currentgroupname = attribs.getValue("name")+ " "+ attribs.getValue("title");
		}
			
	}
	
	public int TotalDownloadedComps()
	{
		
		return(CompListIndex);
	}
	
	/**
	 * Index must lie between 0 and TotalDownloadedComps minus one, or Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ContentValues CompRecord(int Index)
	{
		return(CompList.get(Index));
	}

	public String CurrentGroupTitle()
	{
		return(currentgroupname);
	}
	
}
