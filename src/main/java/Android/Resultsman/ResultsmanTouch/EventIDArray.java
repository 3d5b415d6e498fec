/*
 * Holds event id strings in a static list shared across the app, with thisID marking a selected
 * index that getThisID reads back.
 */
package Android.Resultsman.ResultsmanTouch;

import java.util.Vector;

class EventIDArray {
	static Vector<String> EventIDs=new Vector<String>();
	static int thisID=0;
	
	public static void addID(String ID)
	{
		EventIDs.add(ID);
	}
	
	public static String getID(int index)
	{
		return(EventIDs.get(index).toString());
	}
	
	public static void clearArray()
	{
		EventIDs.clear();
	}
	
	public static void setID(int index)
	{
		thisID=index;
	}
	
	public static String getThisID()
	{
		return(EventIDs.get(thisID).toString());
	}
}
