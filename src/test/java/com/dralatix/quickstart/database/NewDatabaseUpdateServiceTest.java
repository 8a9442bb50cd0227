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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background database update the dashboard starts: the whole database on the first check,
 * the changed rows after that.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDatabaseUpdateServiceTest {

	private final AtomicInteger mUpdates = new AtomicInteger();

	@Test
	public void firstUpdateDownloadsAndSwapsInTheServerDatabase() throws Exception {
		ConferenceServer server = TestApp.server(events("d1", "Keynote"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(0);
		startUpdateService(home);
		waitForUpdates(1);
		assertEquals("[Keynote]", eventTitles().toString());
		assertEquals(0, server.getCalls("downloadDeltaDB").size());
		// later updates ask for the rows changed since the check that led to the download
		assertTrue(Database.getLastServerUpdate(home) > 0);
	}

	@Test
	public void laterUpdatesSendTheStoredTimestampAndApplyOnlyNewerRows() throws Exception {
		ConferenceServer server = TestApp.server(events("u1", "Opening"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(1);
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		startUpdateService(home);
		waitForUpdates(1);
		assertEquals("[Opening]", eventTitles().toString());
		long stored = Database.getLastServerUpdate(home);

		// without the first row locally, the second update shows that it did not bring it again
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		server.putRow(Event.TABLE_NAME, new JSONObject("{\"eventId\": \"u2\", \"title\": \"Closing\", \"eventDate\": \"2014-05-06\"}"));
		Shadows.shadowOf(home).clickMenuItem(R.id.main_update);
		waitForUpdates(2);
		assertEquals("[Closing]", eventTitles().toString());
		assertEquals(stored, server.getCalls("downloadDeltaDB").get(1).getJSONArray("params").getLong(1));
	}

	@Test
	public void aFailedDownloadFallsBackToTheChangedRows() throws Exception {
		ConferenceServer server = TestApp.server(events("f1", "Lunch"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(0);
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		Globals.CUSTOM.DB_DOWNLOAD_URL = server.getBaseUrl() + "/missing";
		startUpdateService(home);
		waitForUpdates(1);
		assertEquals("[Lunch]", eventTitles().toString());
	}

	@Test
	public void aCheckTheServerMissedIsMadeAgainOnTheNextReminder() throws Exception {
		ConferenceServer server = TestApp.server(events("r1", "Dinner"));
		Activity home = TestApp.start();
		Database.setLastServerUpdate(1);
		Database.clearTable(Event.TABLE_NAME, Database.CONFERENCE_DB_NAME);
		server.stop();
		startUpdateService(home);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.isAlive() && thread.getName().equals("JSONRPCWebService")) {
						return false;
					}
				}
				return true;
			}
		});
		server.start(Integer.parseInt(server.getBaseUrl().replaceAll(".*:", "")));
		Shadows.shadowOf(home).clickMenuItem(R.id.main_update);
		waitForUpdates(1);
		assertEquals("[Dinner]", eventTitles().toString());
	}

	private static String events(String id, String title) {
		return "{\"Events\": [{\"eventId\": \"" + id + "\", \"title\": \"" + title + "\", \"eventDate\": \"2014-05-05\"}]}";
	}

	/** Runs the update service the dashboard started, as the system would. */
	private void startUpdateService(Activity home) {
		Intent started = Shadows.shadowOf(home).getNextStartedService();
		while (!NewDatabaseUpdateService.class.getName().equals(started.getComponent().getClassName())) {
			started = Shadows.shadowOf(home).getNextStartedService();
		}
		home.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mUpdates.incrementAndGet();
			}
		}, new IntentFilter(NewDatabaseUpdateService.UPDATE_FINISHED));
		Robolectric.buildService(NewDatabaseUpdateService.class, started).create().startCommand(0, 1);
	}

	private void waitForUpdates(final int count) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mUpdates.get() >= count;
			}
		});
	}

	private static ArrayList<String> eventTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Event event : Event.getEvents(Event.getEventsList())) {
			titles.add(event.getString(Event.Title));
		}
		return titles;
	}
}
