package Android.Resultsman.ResultsmanTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	/** The class list of the live event, as tapping it on the event list opens it. */
	static Activity classList() throws Exception {
		// Call this once per test: a later launch in the same test would find the event stored and
		// skip the event list, so this tap would have no list to hit.
		Activity events = launch();
		tap(list(events, R.id.mainListView), 0);
		return next(events);
	}

	static int background(Activity screen, int id) {
		// Assumes a plain colour background; any other drawable throws ClassCastException here.
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	static int colour(Activity screen, int id) {
		return screen.getResources().getColor(id);
	}

	/** Adds a run of competitor 21 to the live event and downloads it as the event list's timer does. */
	void newRun() throws Exception {
		addRun();
		database().downLoadEventDB();
	}

	@Test
	public void classListShowsTheEventAndItsClassesAndOpensOne() throws Exception {
		Activity classes = classList();
		assertEquals("Castle Hill Climb", text(classes, R.id.GroupListTitleTextView));
		assertEquals(colour(classes, R.color.backgroundonline), background(classes, R.id.GroupListTitleTextView));
		ListView groups = list(classes, R.id.GroupListView);
		// Each row joins the class name and title.
		assertEquals(Arrays.asList("A1 Road Cars up to 1400cc", "B3 Sports Libre Cars"), rows(groups));
		tap(groups, 1);
		Activity comps = next(classes);
		assertEquals("Sports Libre Cars", text(comps, R.id.CompListClassTitleTextView));
		// Tapping class B3 lists only its two competitors.
		assertEquals(Arrays.asList("21 Ruth Lane Westfield SEi", "33 Ian Cole Caterham 7"), rows(list(comps, R.id.compListView)));
	}

	@Test
	public void classListTimerShowsNewClassesAndTheOnlineState() throws Exception {
		Activity classes = classList();
		// A new class H1 goes in ahead of class 2, and the event is set offline. After the
		// download and ten seconds, the list has three classes and the title shows the offline
		// colour.
		editData("<group id=\"2\"", "<group id=\"3\" name=\"H1\" title=\"Historic Cars\"/><group id=\"2\"");
		editData("traps=\"4\" status=\"online\"", "traps=\"4\" status=\"offline\"");
		database().downLoadEventDB();
		idle(10);
		assertEquals(3, rows(list(classes, R.id.GroupListView)).size());
		assertEquals(colour(classes, R.color.backgroundoffline), background(classes, R.id.GroupListTitleTextView));
	}

	@Test
	public void classListMenuOpensTheRunListAndEveryCompetitor() throws Exception {
		Activity classes = classList();
		menu(classes, R.id.selectrunlist);
		assertTrue(next(classes) instanceof DisplayRunList);
		menu(classes, R.id.selectcomplist);
		Activity comps = next(classes);
		// The menu's competitor list holds all four competitors, whatever their class.
		assertEquals(4, rows(list(comps, R.id.compListView)).size());
	}

	@Test
	public void competitorListOpensACompetitorAndItsMenuTheOtherLists() throws Exception {
		Activity classes = classList();
		menu(classes, R.id.selectcomplist);
		Activity comps = next(classes);
		assertEquals("Castle Hill Climb", text(comps, R.id.CompListEventNameTextView));
		// With no class chosen, the class title is hidden but keeps its space in the layout.
		assertEquals(View.INVISIBLE, comps.findViewById(R.id.CompListClassTitleTextView).getVisibility());
		assertEquals(Arrays.asList("7 Anna Hart Mini Cooper S", "9 Tom Reed Peugeot 106",
				"21 Ruth Lane Westfield SEi", "33 Ian Cole Caterham 7"), rows(list(comps, R.id.compListView)));
		// Position 3 is number 33, Ian Cole.
		tap(list(comps, R.id.compListView), 3);
		assertEquals("Ian Cole", text(next(comps), R.id.CompNameView));
		menu(comps, R.id.selectgrouplist);
		assertTrue(next(comps) instanceof DisplayGroupList);
		menu(comps, R.id.selectrunlist);
		assertTrue(next(comps) instanceof DisplayRunList);
	}

	@Test
	public void competitorShowsDetailsAndRunsAndRefreshes() throws Exception {
		Activity classes = classList();
		tap(list(classes, R.id.GroupListView), 1);
		Activity comps = next(classes);
		tap(list(comps, R.id.compListView), 0);
		// Kept as a controller rather than started through start(), so its lifecycle can be driven
		// further down.
		ActivityController<DisplayCompetitor> controller = Robolectric.buildActivity(DisplayCompetitor.class,
				shadowOf(comps).getNextStartedActivity()).setup();
		Activity competitor = controller.get();
		assertEquals("Castle Hill Climb", text(competitor, R.id.EventNameView));
		assertEquals("21", text(competitor, R.id.CompNumberView));
		assertEquals("Ruth Lane", text(competitor, R.id.CompNameView));
		assertEquals("Westfield SEi", text(competitor, R.id.VehicleView));
		assertEquals("1998", text(competitor, R.id.CapacityView));
		assertEquals("B3 Sports Libre Cars", text(competitor, R.id.groupTextView));
		// Each row is the time, then the three trap times, of one of competitor 21's two runs.
		assertEquals(Arrays.asList("36.54 2.30 16.02 26.40", "36.11 2.27 15.90 26.12"), rows(list(competitor, R.id.runListView)));
		competitor.findViewById(R.id.groupTextView).performClick();
		assertTrue(next(competitor) instanceof DisplayCompList);
		// Left for the list and come back to: the stop is reported, and refreshes still work.
		List<Activity> stopped = new ArrayList<Activity>();
		// Registered only now, so only the stops caused below are recorded.
		competitor.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity activity) { stopped.add(activity); }
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// One stop and restart, as when leaving the screen and coming back; the recorder must hold
		// the competitor screen exactly once.
		controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList(competitor), stopped);
		newRun();
		idle(10);
		// Run 1007 belongs to competitor 21, so her list grows from two runs to three.
		assertEquals(3, rows(list(competitor, R.id.runListView)).size());
		key(competitor, KeyEvent.KEYCODE_MENU);
		assertEquals("Refreshing Data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void runListShowsRunsInGridOrderAndFollowsNewOnes() throws Exception {
		Activity classes = classList();
		menu(classes, R.id.selectrunlist);
		Activity runs = next(classes);
		ListView list = list(runs, R.id.runListView);
		assertEquals("Castle Hill Climb", text(runs, R.id.EventNameView));
		// Rows follow grid position, not competitor: number, time, then the three trap times.
		assertEquals(Arrays.asList("7 41.20 2.51 18.33 30.02", "9 40.87 2.47 18.10 29.71", "21 36.54 2.30 16.02 26.40",
				"33 35.98 2.28 15.81 26.05", "7 40.66 2.49 18.01 29.58", "21 36.11 2.27 15.90 26.12"), rows(list));
		// Menu.FIRST + 1 jumps to the last row (5), and Menu.FIRST jumps back to the first.
		menu(runs, Menu.FIRST + 1);
		assertEquals(5, list.getSelectedItemPosition());
		menu(runs, Menu.FIRST);
		assertEquals(0, list.getSelectedItemPosition());
		newRun();
		idle(10);
		assertEquals(7, list.getCount());
		// The new run is row 6, and the selection moves to it.
		assertEquals(6, list.getSelectedItemPosition());
		tap(list, 2);
		// Row 2 is competitor 21's first run, so tapping it opens Ruth Lane.
		assertEquals("Ruth Lane", text(next(runs), R.id.CompNameView));
	}

	/** Types the number into the screen's search dialog; the screen that Search opens, or null. */
	static Activity search(Activity screen, String number) throws Exception {
		key(screen, KeyEvent.KEYCODE_SEARCH);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is either the EditText itself or a layout holding searchEditText.
		View view = shadowOf(dialog).getView();
		((EditText) (view instanceof EditText ? view : view.findViewById(R.id.searchEditText))).setText(number);
		ok(dialog);
		// Robolectric hands out each started intent once, so only a screen opened by this search
		// is seen; when none was opened, the method returns null.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	@Test
	public void searchOnEachListOpensTheCompetitorWithTheTypedNumber() throws Exception {
		Activity classes = classList();
		menu(classes, R.id.selectcomplist);
		Activity comps = next(classes);
		// The class list is still usable after opening the competitor list, so its menu opens the
		// run list too.
		menu(classes, R.id.selectrunlist);
		Activity runs = next(classes);
		for (Activity screen : new Activity[] { classes, comps, runs }) {
			// No competitor has number 99, so no screen opens; 21 opens Ruth Lane from each list.
			assertNull(search(screen, "99"));
			assertEquals("Ruth Lane", text(search(screen, "21"), R.id.CompNameView));
		}
	}
}
