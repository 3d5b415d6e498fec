/*
 * A SAX handler that gathers event and season elements from an XML document into lists of
 * ContentValues. startDocument empties both lists and resets both counters. startElement then adds
 * one record for each "event" or "season" element. After parsing, callers read the results through
 * the count and record accessors.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;
import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventListHandler extends DefaultHandler{
    public static final String TAG="EventListHandler";
	
    
    /**
     * The lists are static and shared by every instance, while the counters belong to each
     * instance. A parse on any instance therefore clears the records another instance reads.
     */
    static Vector<ContentValues> EventList = new Vector<ContentValues>();
    int EventListIndex=0;
    static Vector<ContentValues> SeasonList = new Vector<ContentValues>();
    int SeasonListIndex=0;
    
    @Override
    public void startDocument() throws SAXException{
     EventListIndex=0;
     EventList.clear();
     SeasonListIndex=0;
     SeasonList.clear();
    }

	@Override
    public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException{
            Log.v(TAG,uri);
            if (localName.equals("event")){

            	ContentValues args =new ContentValues();
            	// The id attribute is stored under both _id and EventUID, and TrapHeadings starts
            	// as a single space.
            	args.put("_id", attributes.getValue("id"));
            	args.put("EventUID", attributes.getValue("id"));
            	args.put("EventName", attributes.getValue("title"));
            	args.put("TrapHeadings", " ");
            	Log.v(TAG,"Event ID = "+args.get("_id"));
            	
            	EventList.add(args);

            	EventListIndex++;
            	
            }
            
            if (localName.equals("season")){

            	ContentValues args =new ContentValues();
            	// Only the year attribute is kept for each season.
            	args.put("Year", attributes.getValue("year"));
            	SeasonList.add(args);
            	SeasonListIndex++;
            }
     }
	
    public int TotalDownloadedEvents(){
    	return EventListIndex;}
    
    public ContentValues EventRecord(int x){
    	return EventList.get(x);
    }

    public int Totalseasons(){
    	return SeasonListIndex;}
    
    public ContentValues SeasonRecord(int x){
    	return SeasonList.get(x);
    }

}
