/*
 * A SAX handler that collects each "event" element into ContentValues holding its id, its title
 * and a blank TrapHeadings. startDocument clears the list and count, startElement appends records,
 * and callers read them back by index.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandler extends DefaultHandler{
    public static final String KEY_EVENTUID="EventUID";
    public static final String KEY_EVENTNAME="EventName";
    public static final String KEY_TRAPHEADINGS="TrapHeadings";
    
    /**
     * Static, shared with every instance of this class, though it is separate from the list in
     * EventListHandler.
     */
    static Vector<ContentValues> EventList = new Vector<ContentValues>();
    int EventListIndex=0;
    
    @Override
    public void startDocument() throws SAXException{
     EventListIndex=0;
     EventList.clear();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            if (localName.equals("event")){
                    ContentValues args =new ContentValues();
                    args.put(KEY_EVENTUID, atts.getValue("id"));
                    args.put(KEY_EVENTNAME, atts.getValue("title"));
                    // TrapHeadings starts as a single space instead of a value from the XML.
                    args.put(KEY_TRAPHEADINGS, " ");
                    
                    EventList.add(args);
                    
                    EventListIndex++;
                    
            }
     }

     public int TotalDownloadedEvents(){
    	 return EventListIndex;}
     public ContentValues EventRecord(int x){
     	return EventList.get(x);
     }
}
