package Android.Resultsman.ResultsmanTouch;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the results server stand-in running, and prints the rows
 * of its first screen. Kept out of `mvn test` by its name; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		DBAdapter db = database();
		System.out.println(screen.getClass().getSimpleName() + ", the events of " + db.getCurrentDB() + " "
				+ db.getCurrentYear() + ":");
		for (String row : rows(list(screen, R.id.mainListView)))
			System.out.println("  " + row);
	}
}
