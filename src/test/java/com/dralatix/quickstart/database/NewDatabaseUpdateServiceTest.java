/*
 * Starts the app against a ConferenceServer holding one Events row and checks what each database
 * update brings. At start the whole database comes from the download, with no downloadDeltaDB
 * call; updates asked for from the menu then call downloadDeltaDB with the stored time and apply
 * the rows it returns. Tests clear Events before an update, so the titles read afterwards show
 * only what that update brought.
 */
package com.dralatix.quickstart.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background database update the dashboard starts: the whole database on the first check,
 * the changed rows after that.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDatabaseUpdateServiceTest {

	/**
	 * Counts UPDATE_FINISHED broadcasts for update(). It is never reset, so a second update() in
	 * the same test would return at once.
	 */
	private final AtomicInteger mUpdates = new AtomicInteger();

	@Test
	public void firstUpdateDownloadsAndSwapsInTheServerDatabase() throws Exception {
		ConferenceServer server = TestApp.server(events("d1", "Keynote"));
		Activity home = TestApp.start();
		assertEquals("[Keynote]", TestApp.eventTitles().toString());
		// No delta call was made: the first update took the full download rather than the changed
		// rows.
		assertEquals(0, server.getCalls("downloadDeltaDB").size());
		// later updates ask for the rows changed since the check that led to the download
		assertTrue(Database.getLastServerUpdate(home) > 0);
	}

	@Test
	public void laterUpdatesSendTheStoredTimestampAndApplyOnlyNewerRows() throws Exception {
		ConferenceServer server = TestApp.server(events("u1", "Opening"));
		Activity home = TestApp.start();
		long stored = Database.getLastServerUpdate(home);

		// without the first row locally, the update shows that it did not bring it again
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		server.putRow(Event.TABLE_NAME, new JSONObject("{\"eventId\": \"u2\", \"title\": \"Closing\", \"eventDate\": \"2014-05-06\"}"));
		update(home);
		assertEquals("[Closing]", TestApp.eventTitles().toString());
		// params[1] of the delta call is the time stored at start. Only Closing comes back, so the
		// server sent just the row added after that time, not the cleared u1.
		assertEquals(stored, server.getCalls("downloadDeltaDB").get(0).getJSONArray("params").getLong(1));
	}

	@Test
	public void aFailedDownloadFallsBackToTheChangedRows() throws Exception {
		ConferenceServer server = TestApp.server(events("f1", "Lunch"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(0);
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		// Resetting the stored time to 0 makes the update try the full download again. This URL
		// finds nothing, so only the changed rows can bring Lunch back.
		Globals.CUSTOM.DB_DOWNLOAD_URL = server.getBaseUrl() + "/missing";
		update(home);
		assertEquals("[Lunch]", TestApp.eventTitles().toString());
	}

	@Test
	public void aCheckTheServerMissedIsMadeAgainOnTheNextReminder() throws Exception {
		ConferenceServer server = TestApp.server(events("r1", "Dinner"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(1);
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		server.stop();
		Shadows.shadowOf(home).clickMenuItem(R.id.main_update);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once TestApp.isAlive no longer reports JSONRPCWebService, so the
				// attempt made while the server was down has finished.
				return !TestApp.isAlive("JSONRPCWebService");
			}
		});
		// The server is restarted on the port the app already uses; Dinner arriving on the next
		// update shows that the missed check was made again.
		server.start(TestApp.port(server));
		update(home);
		assertEquals("[Dinner]", TestApp.eventTitles().toString());
	}

	/**
	 * The id and title are pasted in unescaped, so they must hold no quotes or backslashes.
	 */
	private static String events(String id, String title) {
		return "{\"Events\": [{\"eventId\": \"" + id + "\", \"title\": \"" + title + "\", \"eventDate\": \"2014-05-05\"}]}";
	}

	/** Asks for an update from the dashboard's menu and waits until it has been applied. */
	private void update(Activity home) throws Exception {
		// Registered before the click, so a broadcast sent as soon as the update finishes is not
		// missed.
		home.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mUpdates.incrementAndGet();
			}
		}, new IntentFilter(NewDatabaseUpdateService.UPDATE_FINISHED));
		Shadows.shadowOf(home).clickMenuItem(R.id.main_update);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mUpdates.get() > 0;
			}
		});
	}
}
