/*
 * Tests the lead-generation screen: listing the logged-in attendee's leads from the server, adding
 * a scanned attendee, exporting the list by email, and removing leads both locally and on the
 * server. The fixture and helpers come from ContactExchangeActivityTest. openLoggedIn starts the
 * server and app, opens the screen, waits for its first getMyLeads call, logs in and waits for one
 * row. The tests then drive the screen and inspect the calls the server recorded. mHome is kept so
 * the screen can be reopened from the same home activity.
 */
package com.dralatix.conference.leadGeneration;

import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.CONTENT;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.called;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.comeBack;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.list;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.logIn;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.remove;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.rowName;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.scan;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.server;
import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Attendee;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeadGenerationActivityTest {

	/**
	 * Set by openLoggedIn and, in the refusal test, replaced by the restarted server so recorded
	 * calls are read from the instance that received them.
	 */
	private ConferenceServer mServer;
	private ApplicationStart mHome;

	@Test
	public void myLeadsComeFromTheServerAreAddedRemovedAndExported() throws Exception {
		// After login the list holds the single lead already stored on the server for this
		// attendee.
		Activity screen = openLoggedIn();
		assertEquals("Cy Diaz", rowName(screen, 0));
		// Scanning needs a camera, so the shadow package manager is told the device has one before
		// scan is called.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		scan(screen, "a2");
		// Scanning a2 opens that attendee's details; the ID extra must equal the id Attendee
		// derives from "a2", and -1 marks a missing extra.
		Intent details = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(new Attendee("a2").getId(), details.getLongExtra("ID", -1));
		TestApp.waitForToast("Lead Added");
		// The first addMyLead call sends the scanned attendee id as its third parameter.
		JSONArray sent = mServer.getCalls("addMyLead").get(0).getJSONArray("params");
		assertEquals("a2", sent.getString(2));
		// A second scan of the same id gives the not-found toast instead of another add; it is
		// read at once with no wait.
		scan(screen, "a2");
		assertEquals("There is no information found on record. Please try again", ShadowToast.getTextOfLatestToast());
		// Coming back reloads the list, which now holds the original lead plus a2.
		comeBack(screen);
		assertEquals(2, list(screen).getAdapter().getCount());
		screen.findViewById(R.id.rightMiddleBarButton).performClick();
		// The started intent wraps the email intent under EXTRA_INTENT, as a chooser does; the
		// email's subject and body are read from that inner intent.
		Intent email = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("My Leads"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Bo Park"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Cy Diaz"));
		// Cy is removed here and on the server, so the next list leaves Cy out
		remove(screen, 0);
		// The row disappears at once, while removeMyLead reaches the server in the background; its
		// third parameter is the removed lead's id, a3.
		assertEquals(1, list(screen).getAdapter().getCount());
		TestApp.waitFor(called(mServer, "removeMyLead", 1));
		assertEquals("a3", mServer.getCalls("removeMyLead").get(0).getJSONArray("params").getString(2));
		Activity again = TestApp.tap(mHome, "Lead Generation");
		// Waits for the reopened screen's fetch, the third getMyLeads call of this test. The sleep
		// and looper idle then let the response reach the list before it is read.
		TestApp.waitFor(called(mServer, "getMyLeads", 3));
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// Only the remaining lead returns, which shows the removal was stored on the server.
		assertEquals(1, list(again).getAdapter().getCount());
		assertEquals("Bo Park", rowName(again, 0));
	}

	@Test
	public void refusedRemovalClosesTheScreen() throws Exception {
		Activity screen = openLoggedIn();
		// a restarted server no longer knows the login's token
		mServer = TestApp.restart(mServer, CONTENT);
		// With the token refused, the removal still makes exactly one removeMyLead call on the new
		// server, and the screen finishes instead of staying open.
		remove(screen, 0);
		TestApp.waitFor(TestApp.finishing(screen));
		assertEquals(1, mServer.getCalls("removeMyLead").size());
	}

	private Activity openLoggedIn() throws Exception {
		mServer = server();
		mHome = TestApp.start();
		Activity screen = TestApp.tap(mHome, "Lead Generation");
		// The screen fetches once before login; waiting for that first call lets logIn act on a
		// screen that has finished loading, and waitForRows then waits for the one stored lead.
		TestApp.waitFor(called(mServer, "getMyLeads", 1));
		logIn(screen);
		waitForRows(screen, 1);
		return screen;
	}
}
