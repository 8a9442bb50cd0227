/*
 * Robolectric tests of the nested-event chooser: the event list, downloading another event's
 * database, a failed download, launching the current event and downloading a missing database
 * again. openEvents goes from home through NestedEvent.launchNested to DatabaseInfoActivity. An
 * event's details show one button whose text is "Download" or "Launch Event". Launching finishes
 * the details screen with a result, which is handed back to the chooser; the chooser then restarts
 * ApplicationStart with the chosen context name set in DatabaseInfo. Checks read the current
 * context, whether the Database is available for a context, and the event titles the open database
 * holds.
 */
package com.dralatix.conference.databaseInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.NestedEvent;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The events of the nested app: the list, an event's details, its download and its dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedEventsTest {

	/**
	 * Top-level Events belong to the app's own event. The "Spring" context carries its own Events,
	 * so its database holds only the Spring event.
	 */
	private static final String CONTENT = "{\"Events\": [{\"eventId\": \"e1\", \"title\": \"Opening\", \"eventDate\": \"2014-05-05\"}],"
			+ " \"Contexts\": {\"Spring\": {\"Events\": [{\"eventId\": \"s1\", \"title\": \"Spring keynote\", \"eventDate\": \"2015-04-13\"}]}}}";

	@Test
	public void anotherEventIsDownloadedAndItsDashboardOpensOnItsDatabase() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity events = openEvents(home);
		ListView list = (ListView) events.findViewById(R.id.listView);
		assertEquals("Conference", rowTitle(list, 0));
		assertEquals("Spring Meeting", rowTitle(list, 1));

		// Row 1 is the Spring event, whose database is not on the device yet.
		Shadows.shadowOf(list).performItemClick(1);
		Intent detailsIntent = Shadows.shadowOf(events).getNextStartedActivity();
		Activity details = TestApp.run(detailsIntent);
		final Button button = (Button) details.findViewById(R.id.databaseInfoDetailsLogin);
		assertEquals("Download", button.getText().toString());
		button.performClick();
		// The download runs asynchronously. The wait needs both the new label and the button being
		// visible again before the second click.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Launch Event".equals(button.getText().toString()) && button.getVisibility() == View.VISIBLE;
			}
		});
		// The second click launches the event, so the details screen finishes and leaves a result
		// for the chooser.
		button.performClick();
		assertTrue(details.isFinishing());
		// The details screen's result code and intent are handed back to the chooser, which reacts
		// by starting ApplicationStart.
		Shadows.shadowOf(events).receiveResult(detailsIntent, Shadows.shadowOf(details).getResultCode(), Shadows.shadowOf(details).getResultIntent());

		Intent start = Shadows.shadowOf(events).getNextStartedActivity();
		assertEquals(ApplicationStart.class.getName(), start.getComponent().getClassName());
		assertEquals("Spring", DatabaseInfo.getCurrentContextName(""));
		TestApp.run(start);
		// the dashboard's update of the event runs on the shared database handle: let it finish
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends only when no thread named JSONRPCWebService is alive.
				return !TestApp.isAlive("JSONRPCWebService");
			}
		});
		// Only the Spring context's event is listed, which shows that the open database is
		// Spring's.
		assertEquals("[Spring keynote]", TestApp.eventTitles().toString());
	}

	@Test
	public void aFailedDownloadOffersTheDownloadAgain() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity events = openEvents(home);
		Shadows.shadowOf((ListView) events.findViewById(R.id.listView)).performItemClick(1);
		Activity details = TestApp.run(Shadows.shadowOf(events).getNextStartedActivity());
		// The server is stopped after the details screen is open but before the click, so the
		// download fails.
		server.stop();
		final Button button = (Button) details.findViewById(R.id.databaseInfoDetailsLogin);
		button.performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		});
		// After the failure the button returns visible with "Download", and no Spring database is
		// left behind.
		assertEquals("Download", button.getText().toString());
		assertFalse(Database.isDatabaseAvailable(Database.CONFERENCE_DB_NAME, "Spring"));
	}

	/** The app's own event is there already: it launches at once. */
	@Test
	public void theCurrentEventLaunchesWithoutADownload() throws Exception {
		TestApp.server(CONTENT);
		Activity events = openEvents(TestApp.start());
		// Row 0 is the app's own event.
		Shadows.shadowOf((ListView) events.findViewById(R.id.listView)).performItemClick(0);
		Activity details = TestApp.run(Shadows.shadowOf(events).getNextStartedActivity());
		assertEquals("Launch Event", ((Button) details.findViewById(R.id.databaseInfoDetailsLogin)).getText().toString());
	}

	/** A missing event database is downloaded again by the detail DownloadDatabaseDetails. */
	@Test
	public void aMissingEventDatabaseIsDownloadedAgain() throws Exception {
		TestApp.server(CONTENT);
		TestApp.start();
		// With the context set to Spring and its database absent, getInstance starts a download
		// activity from the application context.
		DatabaseInfo.setCurrentContextName("Spring");
		Database.getInstance(RuntimeEnvironment.getApplication(), Database.CONFERENCE_DB_NAME);
		Activity download = TestApp.run(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The download activity finishes by itself once the database is in place, then starts
		// ApplicationStart.
		TestApp.waitFor(TestApp.finishing(download));
		assertTrue(Database.isDatabaseAvailable(Database.CONFERENCE_DB_NAME, "Spring"));
		assertEquals(ApplicationStart.class.getName(),
				Shadows.shadowOf(download).getNextStartedActivity().getComponent().getClassName());
		// A successful re-download shows no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** The Settings centre button's call: the event chooser. */
	private static Activity openEvents(ApplicationStart home) throws Exception {
		// An empty context name opens the chooser, which must be DatabaseInfoActivity.
		NestedEvent.launchNested(home, "");
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(DatabaseInfoActivity.class.getName(), intent.getComponent().getClassName());
		return TestApp.run(intent);
	}

	private static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The row is built straight from the adapter, so no layout pass is needed.
		return ((TextView) row.findViewById(R.id.databaseInfoRowTitle)).getText().toString();
	}
}
