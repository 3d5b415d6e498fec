package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Aboutscreen extends Activity 
{
	TextView VersionTextView;
	TextView BlurbTextView;
	TextView BuildDateTextView;
	TextView urlTextView;
	TextView CopyRightTextView;
	
	 public void onCreate(Bundle savedInstanceState) 
	 {
	        super.onCreate(savedInstanceState);
          
            setContentView(R.layout.aboutscreen);
            
            // These lookups depend on setContentView having run first, since before it the
            // activity has no views and findViewById would return null, making the setText calls
            // throw.
            VersionTextView = (TextView) findViewById(R.id.aboutVersionTextView);
            VersionTextView.setText("Version 2.0");
            
            BuildDateTextView = (TextView) findViewById(R.id.BuildDateText);
            BuildDateTextView.setText("30 June 2012");
        
            BlurbTextView = (TextView) findViewById(R.id.aboutBlurbTextView);
            BlurbTextView.setText("Accesses the Resultsman Database of speeds and times from Speed Events in the the UK ,The Channel Isles "
                              + " and Northern Ireland.");

            CopyRightTextView = (TextView) findViewById(R.id.aboutCopyrightTextView);
            CopyRightTextView.setText(" (c) Copyright Alex Morgan 2011 2012");
            
            urlTextView = (TextView) findViewById(R.id.resultsmanurlTextView);
            urlTextView.setText("www.timing-results.example");
            
    }
}
