/*
 * Activity listing the competitors of the current event. It opens the database adapter in onCreate
 * and closes it in onDestroy. Each resume refreshes the header with the event name, the group
 * title when a group is selected and a colour set by online status, then binds a new competitor
 * cursor to the list. A tapped row passes its id to setCurrentComp, and the search key opens a
 * dialog that passes a typed number to setCurrentCompNumber; either path then starts
 * DisplayCompetitor. The options menu opens the group and run lists.
 */
package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DisplayCompList extends Activity
{
	private String TAG = "DisplayCompList";

	private ListView compListView;
	private TextView TitleTextView;
	private TextView ClassTextView;
	private Cursor compdata;
	
	
	/**
	 * Opened in onCreate and closed in onDestroy, so every database call in this activity runs
	 * between those two points.
	 */
	final DBAdapter db = new DBAdapter(this);
	
	static final int SearchDialogID = 1;
	
	
	 @Override
     public boolean onCreateOptionsMenu(Menu complistmenu) 
	    {
		 getMenuInflater().inflate(R.menu.complistmenu, complistmenu);
	        
	        return true;
	    }
	 
	 /**
	  * Only the search key is handled here, showing the search dialog and reporting the key as
	  * consumed; every other key goes to the base class.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        boolean result = true;
	        switch (keyCode)
	        {
	            case KeyEvent.KEYCODE_SEARCH:
	            {
	            showDialog(SearchDialogID);
	            
	                break;
	            }
	            default:
	            {
	                result = super.onKeyDown(keyCode, event);
	            }
	        }
	        return result;
	    } 
	 
	 /**
	  * The parameter shadows the constant, so any id gets the search dialog. Managed dialogs are
	  * built once per id, so the event name shown and the typed text carry over to later showings.
	  */
	 @Override
      protected Dialog onCreateDialog(int SearchDialogID)
	    {
	 
		
		 
		    final EditText input = new EditText(this); //EditText: to get user input
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        builder.setView(input);
	        builder.setMessage(db.getCurrentEventName());
	        
	        
	        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() 
	        {public void onClick(DialogInterface dialog, int id) 
	        		{
	        	                    Intent CompDisplayIntent =  new Intent(getApplicationContext(), DisplayCompetitor.class);
	        	                    
	        				        // DisplayCompetitor starts only when setCurrentCompNumber
	        				        // returns true; the dialog is cancelled whether or not a match
	        				        // is found.
	        				        if (db.setCurrentCompNumber(input.getText().toString()))
	        				        startActivity(CompDisplayIntent);
	        	      
	                                dialog.cancel();
	               				
	               
	                    		}
	    
	        }
	        );
	       
	        
		 	    		
	            
		 
	     return(builder.create());
	    }
	    
	    
	    /**
	     * Returns true for every item, including ids not handled here.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        switch (item.getItemId()) {
	            
	        case R.id.selectgrouplist:
	        {
	             Intent GroupListIntent =  new Intent(getApplicationContext(), DisplayGroupList.class);
	   			      startActivity(GroupListIntent); 
	   			      return true;
	        }  
            
         case R.id.selectrunlist:
			     {
                 Intent RunListIntent =  new Intent(getApplicationContext(), DisplayRunList.class);
   			      startActivity(RunListIntent);      
         }
			     return true;
	       
	   
	           default:
	        	    return true;	      
	           
	    
	           }   
	    }
	    
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.complistlayout);
	        
	        // Must run before onResume calls displayList, which queries the adapter.
	        db.open();
	        
	       
            compListView = (ListView) findViewById(R.id.compListView);
            
            TitleTextView = (TextView)findViewById(R.id.CompListEventNameTextView);
            ClassTextView = (TextView)findViewById(R.id.CompListClassTitleTextView);
         
            
	}
	
	
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 Log.v(TAG, "Resuming Display comp list");
		 displayList();
	 }

	 @Override
	 protected void onPause() 
	 {
		 super.onPause();
		 Log.v(TAG, "pausing Display comp list");
	    }
	 
	 @Override
	 protected void onDestroy() 
	    {
		 super.onDestroy();
		 
		 Log.v(TAG, "destroying Display comp list");
		 db.close();
	    }
	 
	 
	 private void displayList()
	 {
		 // A group id above zero means a group is selected; otherwise the class title is hidden
		 // but still takes up its space in the layout.
		 if(db.getCurrentGroupID() > 0)
		 {
		 ClassTextView.setVisibility(TextView.VISIBLE);
        	ClassTextView.setText(db.CurrentGroupTitle());	
		 }
        else	
        {
        	ClassTextView.setVisibility(TextView.INVISIBLE);
        }
		 
       
    	 TitleTextView.setText(db.getCurrentEventName());
     	
     	// Set background colour depending on Event status
     	if (db.getCurrentEventOnline())
      	{
      		TitleTextView.setBackgroundResource(R.color.backgroundonline);
      	}
      	else
      	{
      		TitleTextView.setBackgroundResource(R.color.backgroundoffline);
      	}
		 
	    // stopManagingCursor must come before close, or the activity would still try to requery
	    // the closed cursor on a later restart.
	    if (compdata != null) {
	    	stopManagingCursor(compdata);
	    	compdata.close();
	    }
	    compdata = db.getCompetitorRecords();
        
	    
	    
	    // startManagingCursor ties the cursor to this activity's lifecycle. Each resume manages a
	    // new cursor in place of the last. SimpleCursorAdapter requires an _id column in it.
	    compdata.moveToFirst();
        startManagingCursor(compdata);
        
          
        // The column names pair with the view ids by position, so both arrays must keep the same
        // length and order: CompNumber goes to CompListCompNumber, and so on.
        String[] columns = new String[] {"CompNumber", 
            		"FirstName", "LastName", "Vehicle"};
      
        
       int[] tvptr = { R.id.CompListCompNumber, R.id.CompListFirstName, R.id.CompListLastName,R.id.CompListVehicle};
            
       SimpleCursorAdapter mAdapter =
           new SimpleCursorAdapter(this,R.layout.complistrow , compdata, columns,tvptr);
        
        
       
        compListView.setAdapter(mAdapter);
        
        // Each resume sets a new listener, which replaces the previous one.
        compListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
   	     {
   	        @Override
   	        public void onItemClick(AdapterView<?> a, View v, int position, long id) 
   	        {
   	        	
   	        	
   	        	// The adapter passes the row's _id column as id; narrowing it to int keeps only
   	        	// the low 32 bits.
   	        	int recordid = (int)id;
   	        	
   	        	
   	        	db.setCurrentComp(recordid);
   	        	
   	        
   	        	Log.v(TAG, "Click = " + id);
   	        	
   	        	
   	        	Intent CompDisplayIntent =  new Intent(getApplicationContext(), DisplayCompetitor.class);
   	        	
   		        startActivity(CompDisplayIntent);
       	   
   	        	
   	        
   	        }
   	      });
        
        
	 }
	
	
	 
	
	
	
}
