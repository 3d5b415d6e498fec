package Android.Resultsman.ResultsmanTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends AppTestBase {

	@Test
	public void aboutMenuShowsTheAboutTexts() throws Exception {
		Activity list = launch();
		shadowOf(list).clickMenuItem(4);
		Activity about = next(list);
		assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.aboutVersionTextView)).getText().toString());
		assertEquals("30 June 2012", ((TextView) about.findViewById(R.id.BuildDateText)).getText().toString());
		assertEquals("www.timing-results.example", ((TextView) about.findViewById(R.id.resultsmanurlTextView)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.aboutBlurbTextView)).getText().toString().startsWith("Accesses the Resultsman Database"));
		assertTrue(((TextView) about.findViewById(R.id.aboutCopyrightTextView)).getText().toString().contains("Copyright"));
	}

	@Test
	public void firstLaunchListsTheEvents() throws Exception {
		Activity list = launch();
		assertEquals(Arrays.asList("Castle Hill Climb", "Airfield Sprint"),
				rows((android.widget.ListView) list.findViewById(R.id.mainListView)));
	}
}
