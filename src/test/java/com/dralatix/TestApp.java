/*
 * Test harness that drives the whole app under Robolectric. It starts a ConferenceServer and
 * points the app at it through a system property, launches the launcher activity and walks its
 * start chain, then plays the system's part by creating started services, feeding them their start
 * requests and handing activity results back. State shared across calls lives in statics:
 * sServices maps service class names to live instances, sStartId numbers start requests,
 * sApplication detects that a new test has begun, and sStarting holds services back while the
 * start chain runs. waitFor is the common polling loop that lets background threads, the main
 * looper and services progress until a condition holds.
 */
package com.dralatix;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.ParentActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.database.NewDatabaseUpdateService;
import com.dralatix.quickstart.model.Event;

import conferenceserver.ConferenceServer;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server and the app as the launcher does, and plays the part of the system
 * for the screens the app starts for a result and for the services it starts.
 */
public final class TestApp {

	/** The running services by class name, as the system keeps them. */
	private static final Map<String, Service> sServices = new HashMap<String, Service>();
	/**
	 * Only grows; each onStartCommand gets the next number, so start ids are distinct.
	 */
	private static int sStartId = 0;
	/**
	 * The application the statics were last reset for. A different one means a new test has begun.
	 */
	private static Application sApplication;
	/** While the start sequence runs, started services wait for it, as the first update follows it. */
	private static boolean sStarting = false;

	private TestApp() {
	}

	/** The stand-in server with the given content, on a free port, and the app pointed at it. */
	public static ConferenceServer server(String content) throws Exception {
		ConferenceServer server = new ConferenceServer(new JSONObject(content));
		server.start();
		// Set before the app launches, so the app reads this server's URL when it starts.
		System.setProperty(ApplicationStart.BASE_URL_PROPERTY, server.getBaseUrl());
		return server;
	}

	/** The port the stand-in server listens on, or listened on before it stopped. */
	public static int port(ConferenceServer server) {
		// The greedy '.*:' removes everything through the last colon, so the base URL must end in
		// the port: one ending in ':8123' parses as 8123.
		return Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
	}

	/**
	 * Stops the stand-in server and starts a new one with the given content on the same port: the
	 * app reaches it as before, but it no longer knows the tokens of the logins.
	 */
	public static ConferenceServer restart(ConferenceServer server, String content) throws Exception {
		// The port is read before stopping, so the new server binds the same one and the app's
		// stored base URL still fits.
		int port = port(server);
		server.stop();
		ConferenceServer restarted = new ConferenceServer(new JSONObject(content));
		restarted.start(port);
		return restarted;
	}

	/**
	 * Launches ApplicationStart, runs its start sequence (encryption screen, splash) to the dashboard
	 * and returns once the database update the dashboard started has finished.
	 */
	public static ApplicationStart start() throws Exception {
		// Resets the statics only on the first start within a test.
		newProcess();
		ApplicationStart home = Robolectric.buildActivity(ApplicationStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The first activity the launcher started, if any, is the next screen in the start chain.
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		// Set before finishForResult, whose waitFor loop would otherwise start services before the
		// chain is done.
		sStarting = true;
		try {
			if (next != null) {
				finishForResult(home, next);
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		} finally {
			sStarting = false;
		}
		// Services queued during the chain are created and started only now.
		runStartedServices();
		final Service update = sServices.get(NewDatabaseUpdateService.class.getName());
		if (update != null) {
			// Reads the private running flag by reflection. The update counts as done once the
			// flag is false and its request thread has ended.
			final Field running = NewDatabaseUpdateService.class.getDeclaredField("mRunning");
			running.setAccessible(true);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// the update's last broadcasts go out from its request thread after the flag
					return !running.getBoolean(update) && !isAlive("JSONRPCWebService");
				}
			});
			// Delivers what the request thread posted to the main looper.
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		}
		return home;
	}

	/**
	 * A test's application is a new process on the device: the first start in a test drops the
	 * running services and the database handles that the app keeps in statics from an earlier
	 * test, so that it opens this test's own database files.
	 */
	@SuppressWarnings("unchecked")
	private static void newProcess() throws Exception {
		// The same application object means the same test, so open databases and services are
		// kept.
		if (sApplication == RuntimeEnvironment.getApplication()) {
			return;
		}
		sApplication = RuntimeEnvironment.getApplication();
		sServices.clear();
		Field databases = Database.class.getDeclaredField("DATABASES");
		databases.setAccessible(true);
		// Each handle is closed before the map is cleared, so no file stays open from the earlier
		// test.
		for (SQLiteDatabase db : ((Map<String, SQLiteDatabase>) databases.get(null)).values()) {
			db.close();
		}
		((Map<String, SQLiteDatabase>) databases.get(null)).clear();
		Field attached = Database.class.getDeclaredField("ATTACHED_DATABASES");
		attached.setAccessible(true);
		((Map<String, Boolean>) attached.get(null)).clear();
		Field path = Database.class.getDeclaredField("DB_PATH");
		path.setAccessible(true);
		// Built from this application's files dir, so each test gets its own database files.
		path.set(null, new File(sApplication.getFilesDir(), "db").getAbsolutePath() + "/");
	}

	/**
	 * Drops the message updater the dashboard keeps in a static, so that the next dashboard starts
	 * its own, as in a new process.
	 */
	public static void dropMessageUpdater() throws Exception {
		Field updater = ParentActivity.class.getDeclaredField("mMessageUpdater");
		updater.setAccessible(true);
		// A static field, so it is set with a null target.
		updater.set(null, null);
	}

	/**
	 * Runs what the main looper has due. The host (Robolectric) gives a receiver of an ordered
	 * broadcast its pending result when the broadcast is sent, so two ordered broadcasts that the
	 * app's background threads send to one receiver at once leave it one result to finish twice;
	 * on a device the system delivers them one after the other. That bookkeeping error of the host
	 * is passed over: the receivers have run.
	 */
	private static void idle() {
		try {
			ShadowLooper.idleMainLooper();
		} catch (IllegalStateException e) {
			// Only the host's double-finish error is swallowed; any other IllegalStateException
			// still fails the test.
			if (!"Broadcast already finished".equals(e.getMessage())) {
				throw e;
			}
		}
	}

	/** Whether a thread of that name is running. */
	public static boolean isAlive(String threadName) {
		// Scans every live thread on each call and matches the exact name.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().equals(threadName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays the system's part for the services the app started since the last call: a service not
	 * running (or that stopped itself) is created, and each start request reaches its
	 * onStartCommand.
	 */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = sServices.get(name);
			// A service that stopped itself is destroyed and then created afresh for the new
			// start, as the system would do.
			if (service != null && Shadows.shadowOf(service).isStoppedBySelf()) {
				service.onDestroy();
				service = null;
			}
			if (service == null) {
				// The class comes from the intent's component, and the new service is created with
				// the first intent that reached it.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
				sServices.put(name, service);
			}
			// Flags are 0, and the pre-increment makes the first start id 1.
			service.onStartCommand(intent, 0, ++sStartId);
		}
	}

	/** The dashboard icon of the component with that title. */
	@SuppressWarnings("unchecked")
	public static View icon(ApplicationStart home, String title) throws Exception {
		Field icons = ParentActivity.class.getDeclaredField("mainIconViews");
		icons.setAccessible(true);
		// Relies on mainIconViews holding one view per entry of Globals.components, in the same
		// order, so the index found by title picks the icon.
		for (int i = 0; i < Globals.components.size(); i++) {
			if (title.equals(Globals.components.get(i).title)) {
				return ((List<View>) icons.get(home)).get(i);
			}
		}
		throw new AssertionError("no component " + title);
	}

	/** Taps the dashboard icon of the component with that title and runs the screen it opens. */
	public static Activity tap(ApplicationStart home, String title) throws Exception {
		icon(home, title).performClick();
		return run(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/** The screen's list, laid out so that its rows are there as on a phone's screen. */
	public static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Measured exactly at 480 by 2000 pixels, tall enough that rows exist as children for
		// getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** The text of the view with that id in a row or a screen. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the row at the position of the screen's list and runs the screen it opens. */
	public static Activity click(Activity screen, int position) throws Exception {
		ListView list = list(screen);
		// getChildAt indexes laid-out children, so position must be among the rows that fit in the
		// 2000-pixel layout.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return run(Shadows.shadowOf(screen).getNextStartedActivity());
	}

	/** The given columns of every row, joined by "/", closing the cursor. */
	public static String rows(Cursor cursor, String... columns) {
		ArrayList<String> rows = new ArrayList<String>();
		// moveToFirst is false on an empty cursor, which gives '[]'. Example: two rows with
		// columns a and b yield '[x/1, y/2]'.
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns) {
				// The slash goes in only once the row has text, so an empty first value leaves the
				// next column with no slash before it. A null value is appended as the text null.
				row.append(row.length() > 0 ? "/" : "").append(cursor.getString(cursor.getColumnIndex(column)));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows.toString();
	}

	/** The titles of the events the app lists, in its order. */
	public static ArrayList<String> eventTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Event event : Event.getEvents(Event.getEventsList())) {
			titles.add(event.getString(Event.Title));
		}
		return titles;
	}

	/** The screen comes back to the front, as after a screen it started has finished. */
	public static void resume(Activity screen) {
		// Calls the protected lifecycle methods by reflection, pause before resume, as when a
		// screen returns to the front.
		ReflectionHelpers.callInstanceMethod(screen, "onPause");
		ReflectionHelpers.callInstanceMethod(screen, "onResume");
	}

	/** Runs the screen the caller started for a result until it finishes, and hands the result back. */
	public static Activity finishForResult(Activity caller, Intent started) throws Exception {
		Activity screen = run(started);
		// Blocks until the started screen finishes itself, then copies its result code and data to
		// the caller.
		waitFor(finishing(screen));
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		return screen;
	}

	/** Creates, starts and resumes the activity of the intent. */
	@SuppressWarnings("unchecked")
	public static Activity run(Intent intent) throws Exception {
		// The intent must name a component, because the activity class is loaded by that name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The condition that the screen is finishing. */
	public static Callable<Boolean> finishing(final Activity screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/** Waits until the latest toast shows that text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Lets background work, the main looper and the services started meanwhile run until the
	 * condition holds (10 s at most).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds. The condition is checked before the
		// first sleep, so a condition that is already true returns at once.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
			// During the start chain, started services stay queued until start() runs them.
			if (!sStarting) {
				runStartedServices();
			}
		}
		// Checked once more after the loop, since the loop can stop on its count just as the
		// condition becomes true.
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Taps the icon of a component that requires a login, signs in on the login screen it opens
	 * and runs the screen the dashboard opens then.
	 */
	public static Activity tapLoggedIn(ApplicationStart home, String title, String email, String pin) throws Exception {
		Activity loginScreen = tap(home, title);
		login(loginScreen, email, pin);
		// The login screen's result goes back with no data; the dashboard then opens the component
		// that asked for the login.
		Shadows.shadowOf(home).receiveResult(loginScreen.getIntent(), Shadows.shadowOf(loginScreen).getResultCode(), null);
		return run(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/** Signs in on the login screen with an attendee's e-mail and PIN and waits until it closes. */
	public static void login(Activity loginScreen, String email, String pin) throws Exception {
		((TextView) loginScreen.findViewById(R.id.loginUsername)).setText(email);
		((TextView) loginScreen.findViewById(R.id.loginPassword)).setText(pin);
		loginScreen.findViewById(R.id.loginLoginButton).performClick();
		// The login has completed once the login screen finishes itself.
		waitFor(finishing(loginScreen));
	}
}
