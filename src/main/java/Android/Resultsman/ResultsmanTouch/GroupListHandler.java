/*
 * A SAX handler that turns each "group" element into ContentValues under the GroupUID, GroupName
 * and GroupTitle keys. startDocument empties the list and resets the count before each parse.
 * Callers then read TotalDownloadedGroups and fetch each record by index.
 */
package Android.Resultsman.ResultsmanTouch;

import android.content.ContentValues;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupListHandler extends DefaultHandler{
                    public static final String KEY_GROUPUID="GroupUID";
                    public static final String KEY_GROUP_NAME="GroupName";
                    public static final String KEY_GROUP_TITLE="GroupTitle";
        	
            
            
            /**
             * Static, so every instance shares one list, while GroupListIndex counts only the
             * records that this instance added.
             */
            static Vector<ContentValues> GroupList = new Vector<ContentValues>();
            int GroupListIndex=0;
            
            @Override
            public void startDocument(){
             GroupListIndex=0;
             GroupList.clear();
            }

            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                    if (localName.equals("group")){
                            ContentValues args =new ContentValues();
                            // getValue returns null for a missing attribute, and that null is
                            // stored as is.
                            args.put(KEY_GROUPUID, atts.getValue("id"));
                            args.put(KEY_GROUP_NAME, atts.getValue("name"));
                            args.put(KEY_GROUP_TITLE, atts.getValue("title"));
                    
                            GroupList.add(args);
                    
                            GroupListIndex++;
                    }
             }
     
         
            public int TotalDownloadedGroups(){
                    return GroupListIndex;}
            
            public ContentValues GroupRecord(int x){
                    return GroupList.get(x);
            }


}
