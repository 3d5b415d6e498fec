package Android.Resultsman.ResultsmanTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends AppTestBase {

	static ListView events(Activity list) {
		return list(list, R.id.mainListView);
	}

	/** Picks the item of the dialog that the menu item opens, then presses OK. */
	static AlertDialog choose(Activity list, int menuItem, CharSequence item) {
		menu(list, menuItem);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the item's position among the dialog's own items, so callers name a choice by its
		// text. The dialog must be the latest one shown, which is the one the menu item just
		// opened.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		// ok idles the main looper, so the list has been redrawn by the time choose returns.
		ok(dialog);
		return dialog;
	}

	@Test
	public void firstLaunchListsTheEvents() throws Exception {
		assertEquals(Arrays.asList("Castle Hill Climb", "Airfield Sprint"), rows(events(launch())));
	}

	@Test
	public void firstLaunchWithTheServerUnreachableSaysSo() throws Exception {
		server.stop();
		assertTrue(rows(events(launch())).isEmpty());
		assertEquals("Unable to Download Event List!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectSeasonListsThatSeason() throws Exception {
		Activity list = launch();
		menu(list, 1);
		CharSequence[] years = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The season list runs from the current year down to 1980, so its first item follows the
		// test machine's clock.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years[0]);
		assertEquals("1980", years[years.length - 1]);
		choose(list, 1, "2011");
		assertEquals(Collections.singletonList("Autumn Hill Climb"), rows(events(list)));
	}

	@Test
	public void dataSourceListsThatSource() throws Exception {
		Activity list = launch();
		AlertDialog dialog = choose(list, 2, "MMTS");
		assertEquals(Arrays.asList("MMTS", "Jersey", "McAleer"), Arrays.asList(shadowOf(dialog).getItems()));
		assertEquals(Collections.singletonList("Harbour Sprint"), rows(events(list)));
	}

	/** Says OK to the no-data dialog, which must name the choice. */
	static void noData(Activity list, String title) {
		AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(noData).getTitle());
		ok(noData);
	}

	@Test
	public void noDataDialogNamesTheChoiceAndItsOkRestoresTheListShownBefore() throws Exception {
		Activity list = launch();
		choose(list, 1, "2011");
		choose(list, 1, "2010");
		// 2010 has no data, so the dialog names it. Its OK must bring back the 2011 list and leave
		// 2011 stored.
		noData(list, "No Data Available for 2010 in the ResultsMan Database");
		assertEquals(Collections.singletonList("Autumn Hill Climb"), rows(events(list)));
		assertEquals("2011", database().getCurrentYear());
		choose(list, 1, "2012");
		choose(list, 2, "MMTS");
		choose(list, 2, "Jersey");
		// The same holds for sources: Jersey has no 2012 data, so the MMTS list and the MMTS
		// source stay.
		noData(list, "No Data Available for 2012 in the Jersey Database");
		assertEquals(Collections.singletonList("Harbour Sprint"), rows(events(list)));
		assertEquals("MMTS", database().getCurrentDB());
	}

	@Test
	public void refreshRebuildsTheDatabaseAndDownloadsTheList() throws Exception {
		Activity list = launch();
		// Tapping an event first stores its id (101), so the 0 checked below shows that refresh
		// cleared it.
		tap(events(list), 0);
		editData("Airfield Sprint", "Airfield Sprint (rescheduled)");
		menu(list, 3);
		assertEquals(Arrays.asList("Castle Hill Climb", "Airfield Sprint (rescheduled)"), rows(events(list)));
		assertEquals(0, database().getCurrentEventID());
	}

	@Test
	public void closeFinishesTheScreen() throws Exception {
		Activity list = launch();
		menu(list, 5);
		assertTrue(list.isFinishing());
	}

	@Test
	public void tappingAnEventDownloadsItAndOpensTheClassList() throws Exception {
		Activity list = launch();
		tap(events(list), 0);
		assertTrue(next(list) instanceof DisplayGroupList);
		DBAdapter db = database();
		assertEquals(101, db.getCurrentEventID());
		assertEquals(4, db.getCurrentTrapCount());
		assertTrue(db.getCurrentPollTime().matches("\\d+"));
		assertTrue(db.getCurrentEventOnline());
		assertEquals(2, db.getAllGroupRecords().getCount());
		assertEquals(4, db.getCompetitorRecords().getCount());
		assertEquals(6, db.allRunRecords(true).getCount());
	}

	@Test
	public void timerDownloadsNewRunsOfTheCurrentEvent() throws Exception {
		// Runs AsyncTask work inline on the posting thread, so the timer's download finishes
		// inside idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity list = launch();
		tap(events(list), 0);
		addRun();
		// Sixty seconds of looper time fire the event list's timer, which downloads run 1007, so 6
		// runs become 7.
		idle(60);
		assertEquals(7, database().allRunRecords(true).getCount());
		// A competitor without an id can't be saved: the poll time stays, so the next poll asks again.
		String polled = database().getCurrentPollTime();
		editData("<comp id=\"14\"", "<comp no=\"40\" fn=\"Sue\" ln=\"Park\" classid=\"2\"/><comp id=\"14\"");
		data.setLastModified(data.lastModified() + 1000);
		idle(60);
		assertEquals(polled, database().getCurrentPollTime());
	}

	@Test
	public void timerBeforeAnEventIsPickedKeepsTheList() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity list = launch();
		idle(60);
		// Both rows remain, because with no event stored the timer leaves the list alone.
		assertEquals(2, rows(events(list)).size());
	}

	@Test
	public void launchWithAStoredEventOrCompetitorGoesStraightToIt() throws Exception {
		tap(events(launch()), 0);
		// The second launch finds event 101 stored and opens its class list instead of listing
		// events.
		assertTrue(next(launch()) instanceof DisplayGroupList);
		// Competitor 13 is Ruth Lane, so the third launch opens her screen.
		database().setCurrentComp(13);
		assertEquals("Ruth Lane", text(next(launch()), R.id.CompNameView));
	}

	@Test
	public void aboutMenuShowsTheAboutTexts() throws Exception {
		Activity list = launch();
		menu(list, 4);
		Activity about = next(list);
		assertEquals("Version 2.0", text(about, R.id.aboutVersionTextView));
		assertEquals("30 June 2012", text(about, R.id.BuildDateText));
		assertEquals("www.timing-results.example", text(about, R.id.resultsmanurlTextView));
		assertTrue(text(about, R.id.aboutBlurbTextView).startsWith("Accesses the Resultsman Database"));
		assertTrue(text(about, R.id.aboutCopyrightTextView).contains("Copyright"));
	}
}
