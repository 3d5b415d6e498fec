/*
 * SAX handler that reads one competitor's result document into public fields and a list of row
 * maps. A competitor element fills the competitor fields, a group element the group title and id,
 * and each event or run element adds one map keyed Trap1, Trap2 and so on. The event row holds
 * header text and run rows hold values, so the list reads as a table whose first row is the
 * header. startDocument clears the list and run count, and RunRecords returns the list itself, not
 * a copy.
 */
package Android.Resultsman.ResultsmanTouch;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CompInfoHandler extends DefaultHandler 
{
  
	public String CompName;
	public String CompNumber;
	public String Vehicle;
	public String Capacity;
	public String Handicap;
	public String GroupTitle;
	public String EventTitle;
	public String GroupID;
	public int RunCount;
	public int TrapCount;
	
	ArrayList<HashMap<String, String>> RunList = new ArrayList<HashMap<String, String>>();

	public void startDocument() throws SAXException 
	{
		RunList.clear();
		RunCount = 0;
		}
	
	public void startElement(	String uri, String localName,
			String qName, Attributes attribs)
	throws SAXException 
	{
		
		
		if(localName.equals("competitor"))
		{
			// get competitor data
			CompNumber = attribs.getValue("number");
			CompName = attribs.getValue("name");
			Capacity = attribs.getValue("capacity");
			Handicap = attribs.getValue("hcap");
			Vehicle = attribs.getValue("vehicle");
			
		}
		if(localName.equals("group"))
		{
			// get group title
			GroupTitle = attribs.getValue("title");
			GroupID = attribs.getValue("id");
		}
		if(localName.equals("event"))
		{
			// first record from event list is the event title and column header data
			EventTitle = attribs.getValue("title");
			RunCount++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Trap1","Time");
			TrapCount = 1;
			// The header gets "Time" as Trap1, then attribute index i goes to Trap(i+1), skipping
			// index 0; an event with 4 attributes yields Trap1 to Trap4 and TrapCount 4.
			for(int i=1,j=2; i< attribs.getLength();i++,j++)
	          {
	           map.put("Trap" + j,attribs.getValue(i));
	           TrapCount++;
	          }
			RunList.add(map);
		}
		if(localName.equals("run"))
		{
			// other run recs
          RunCount++;
          HashMap<String, String> map = new HashMap<String, String>();
          //key = trapno
          for(int i=1; i< attribs.getLength();i++)
          {
           map.put("Trap" + i,attribs.getValue(i));
          }
          RunList.add(map);
		}
		
		
	}
	

	public ArrayList<HashMap<String, String>> RunRecords()
	{
		return(RunList);
	}

	
}
