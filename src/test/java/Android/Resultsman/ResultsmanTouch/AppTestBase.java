package Android.Resultsman.ResultsmanTouch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ResultsServer;

/**
 * Runs the results server stand-in on a copy of stubs/results.xml for each test, reached through
 * the JVM's proxy setting, and starts screens the way the app does.
 */
public abstract class AppTestBase {
	ResultsServer server;
	File data;

	@Before
	public void startServer() throws Exception {
		data = File.createTempFile("results", ".xml");
		data.delete();
		Files.copy(new File("stubs/results.xml").toPath(), data.toPath());
		server = ResultsServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		data.delete();
	}

	/** Changes the stand-in's data, as the results server's own data changes during an event. */
	void editData(String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(data.toPath()), UTF_8);
		assertTrue(from, text.contains(from));
		Files.write(data.toPath(), text.replace(from, to).getBytes(UTF_8));
	}

	/** Adds a run of competitor 21 to the live event's data. */
	void addRun() throws Exception {
		editData("f3=\"26.12\"/>", "f3=\"26.12\"/><run id=\"1007\" cid=\"13\" no=\"21\" time=\"35.70\" mv=\"1\" gr=\"7\" f1=\"2.26\" f2=\"15.77\" f3=\"25.90\"/>");
	}

	/** The manifest's launcher activity, started from its MAIN/LAUNCHER Intent. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The screen that the given one asked for last. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		return start(intent);
	}

	/** Presses and releases a key on the screen, as the device's key does. */
	static void key(Activity screen, int keyCode) {
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Picks an item of the screen's options menu, as built by its onCreateOptionsMenu. */
	static void menu(Activity screen, int item) {
		assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	/** Presses the dialog's OK and lets its handler run. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** The text of each row as the list shows it, its cells joined by single spaces. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			cells.add(text(((ViewGroup) view).getChildAt(i)));
		return String.join(" ", cells).trim();
	}

	static DBAdapter database() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
