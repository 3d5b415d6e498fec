/*
 * SAX handler for a full event download. It collects comp, group and run elements into three lists
 * of ContentValues keyed by column names, reads the trap count from the event element, and reads
 * the poll time, update time and online status from the timestamp element. Each row also gets an
 * _id taken from an id attribute. After parsing, callers check Updated to see whether any row
 * arrived, then walk each list by index using its Total and Record methods.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;
import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBDownloadHandler extends DefaultHandler
{
	private static final String TAG = "DBDownloadHandler";
	
	/**
	 * Static lists are shared by every instance, and startDocument clears all three, so two
	 * handlers cannot hold separate downloads at once.
	 */
	static Vector<ContentValues> CompList = new Vector<ContentValues>();
	static Vector<ContentValues> GroupList = new Vector<ContentValues>();
	static Vector<ContentValues> RunList = new Vector<ContentValues>();
	
	int CompListIndex = 0;
	int GroupListIndex = 0;
	int RunListIndex = 0;
	int Traps = 0;
	/**
	 * Only ever set to true below; startDocument leaves it unchanged, so a handler reused for
	 * another document keeps its earlier value.
	 */
	public boolean online = false;
	boolean change = false;
	String TimeStamp = null;
	String UpdateTime = null;
	
	public DBDownloadHandler()
	{
	
	}

	public void startDocument() throws SAXException 
	{
		// this method is called just 1 time  by the SAX parser, at the beginning of the document
		
		CompList.clear();
		GroupList.clear();
		RunList.clear();
		CompListIndex = 0;
		GroupListIndex = 0;
		RunListIndex = 0;
		change = false;
		
    }
	
	public void startElement(	String uri, String localName,
			String qName, Attributes attribs)
	throws SAXException 
	{
		
		
		// this method is called every time the parser encounters an opening element
		
		if(localName.equals("event"))
		{
			// A missing or non-numeric traps attribute makes Integer.valueOf throw
			// NumberFormatException, which ends the parse.
			Traps = Integer.valueOf(attribs.getValue("traps"));
	}
		
		if(localName.equals("comp"))
		{
			
				ContentValues initialValues = new ContentValues();
		    	initialValues.put("_id", attribs.getValue("id"));
		    	initialValues.put("CompUID", attribs.getValue("id"));
		    	initialValues.put("CompNumber", attribs.getValue("no"));
		    	initialValues.put("FirstName", attribs.getValue("fn"));
		    	initialValues.put("LastName", attribs.getValue("ln"));
		    	initialValues.put("Vehicle", attribs.getValue("v"));
		    	initialValues.put("Capacity", attribs.getValue("cc"));
		    	initialValues.put("GroupID", attribs.getValue("classid"));
		    	
		    	CompList.add(initialValues);
				CompListIndex++;
				change = true;
		
			
		}
		
		if(localName.equals("timestamp"))
		{
			      TimeStamp = attribs.getValue("polltime");
			      UpdateTime = attribs.getValue("updatetime");
			      
			      // A timestamp without a status attribute gives null here and the equals call
			      // throws NullPointerException.
			      if(attribs.getValue("status").equals("online"))
			      {
			    	  online = true;
			      }
		} 
		
		if(localName.equals("group"))
		{
					
				
				ContentValues initialValues = new ContentValues();
		    	initialValues.put("_id", attribs.getValue("id"));
		    	initialValues.put("GroupUID", attribs.getValue("id"));
		    	initialValues.put("GroupName", attribs.getValue("name"));
		    	initialValues.put("GroupTitle", attribs.getValue("title"));
		    	GroupList.add(initialValues);
				GroupListIndex++;
				change = true;
		
			
		}
		else
		{
			if(localName.equals("run"))
			{
					
				
					ContentValues initialValues = new ContentValues();
			    	// The run's _id is its competitor id, not the run id, so two runs by one
			    	// competitor carry the same _id value.
			    	initialValues.put("_id", attribs.getValue("cid"));
			    	initialValues.put("RunUID", attribs.getValue("id"));
			    	initialValues.put("CompID", attribs.getValue("cid"));
			    	initialValues.put("CompNumber", attribs.getValue("no"));
			    	initialValues.put("Time", attribs.getValue("time"));
			    	initialValues.put("Mode", attribs.getValue("mv"));
			    	initialValues.put("GridPos", attribs.getValue("gr"));
			    	
			    	
			    	// The trap count is derived from the attribute total minus five: a run with 9
			    	// attributes, such as the six named above plus f1 to f3, gives i from 1 to 3
			    	// and stores f1 to f3 as Trap1 to Trap3; an absent fN is stored as null.
			    	for(int i=1;i< attribs.getLength()-5;i++)
			    	{
			    		initialValues.put("Trap" + i, attribs.getValue("f" + i));
			    	    
			    	}
			    	
			    	RunList.add(initialValues);
					RunListIndex++;
					change = true;
				
			}
		}
		
		
	}
	public int TotalDownloadedGroups()
	{
		
		return(GroupListIndex);
	}
	
	/**
	 * Returns null until a timestamp element has been parsed.
	 */
	public String CurrentPolltime()
	{
		Log.v(TAG, "poll time " + TimeStamp); 
		return(TimeStamp);
	}
	
	public ContentValues GroupRecord(int Index)
	{
		return(GroupList.get(Index));
	}
	
	public int TotalDownloadedComps()
	{
		
		return(CompListIndex);
	}
	
	public ContentValues CompRecord(int Index)
	{
		return(CompList.get(Index));
	}
	
	public int TrapCount()
	{
		return(Traps);
		}
	
	public int TotalDownloadedRuns()
	{
		
		return(RunListIndex);
	}
	
	public ContentValues RunRecord(int Index)
	{
		return(RunList.get(Index));
	}
	
	/**
	 * True once any comp, group or run row has been added since the last startDocument.
	 */
	public boolean Updated()
	{
		
		return(change);
	}
	
	
		
}
