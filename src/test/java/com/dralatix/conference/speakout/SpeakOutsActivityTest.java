/*
 * Tests the SpeakOut wall: listing posts, opening an author, composing a post, refreshing and a
 * failed refresh. openSpeakOuts serves the data and logs in as a1 through the dashboard. It waits
 * until centerMiddleBarButton is visible, then clears toasts so that each later toast check sees
 * only its own. mServer keeps the ConferenceServer so tests can read its recorded calls or stop
 * it.
 */
package com.dralatix.conference.speakout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Attendee;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpeakOutsActivityTest {

	/**
	 * a1 is the login user, a2 and a3 wrote so1 and so2, and a3 is unpublished (publish 0). so2
	 * has the larger sentTime, so it is listed first.
	 */
	private static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"publish\": 1},"
			+ "{\"attendeeId\": \"a3\", \"firstName\": \"Cy\", \"lastName\": \"Diaz\", \"publish\": 0}], \"SpeakOuts\": ["
			+ "{\"speakOutId\": \"so1\", \"attendeeId\": \"a2\", \"content\": \"Hello all\", \"tableReference\": \"\", \"tableIdentifier\": \"\", \"sentTime\": 1399280000},"
			+ "{\"speakOutId\": \"so2\", \"attendeeId\": \"a3\", \"content\": \"Great talk\", \"tableReference\": \"\", \"tableIdentifier\": \"\", \"sentTime\": 1399290000}]}";

	private ConferenceServer mServer;

	@Test
	public void postsAreListedNewestFirstAndAPublishedAuthorOpens() throws Exception {
		Activity speakOuts = openSpeakOuts();
		ListView list = (ListView) speakOuts.findViewById(R.id.listView);
		// Row 0 is so2 by a3 and row 1 is so1, ordered newest first by sentTime.
		assertEquals("Great talk", rowText(list, 0, R.id.bottomtext));
		assertEquals("Cy Diaz", rowText(list, 0, R.id.lefttext));
		assertEquals("Hello all", rowText(list, 1, R.id.bottomtext));

		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		// a3 is unpublished, so clicking that post starts nothing.
		assertNull(Shadows.shadowOf(speakOuts).getNextStartedActivity());
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent details = Shadows.shadowOf(speakOuts).getNextStartedActivity();
		assertEquals("AttendeeDetails", details.getStringExtra("detail_key"));
		// "ID" must be a2's local attendee row id, obtained here through new
		// Attendee("a2").getId().
		assertEquals(new Attendee("a2").getId(), details.getLongExtra("ID", 0));
	}

	@Test
	public void anEmptyPostIsRefusedAndASentOneShowsOnTheNextFetch() throws Exception {
		final Activity speakOuts = openSpeakOuts();
		speakOuts.findViewById(R.id.rightMiddleBarButton).performClick();
		final Activity compose = TestApp.run(Shadows.shadowOf(speakOuts).getNextStartedActivity());
		// The compose screen's rightMiddleBarButton submits the post; pressing it with an empty
		// content field must only show a toast.
		compose.findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("Please enter text before submitting the post.", ShadowToast.getTextOfLatestToast());
		// A refused empty post never reaches the server.
		assertEquals(0, mServer.getCalls("submitSpeakOut").size());

		((TextView) compose.findViewById(R.id.content)).setText("See you at lunch");
		compose.findViewById(R.id.rightMiddleBarButton).performClick();
		// Compose finishes after a successful submit, and that finish is awaited before the toast
		// is read.
		TestApp.waitFor(TestApp.finishing(compose));
		assertEquals("Post Submitted", ShadowToast.getTextOfLatestToast());

		// centerMiddleBarButton on the wall fetches again.
		speakOuts.findViewById(R.id.centerMiddleBarButton).performClick();
		final ListView list = (ListView) speakOuts.findViewById(R.id.listView);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The two original posts plus the new one.
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("See you at lunch", rowText(list, 0, R.id.bottomtext));
		// The new post is listed first, with the logged-in a1 as its author.
		assertEquals("Ann Lee", rowText(list, 0, R.id.lefttext));
		// the second fetch asks only for what is newer than the first one's vintage
		JSONObject second = mServer.getCalls("getSpeakOuts").get(1);
		assertTrue(second.getJSONArray("params").getLong(3) > 0);
	}

	@Test
	public void aFailedFetchKeepsTheListAndSaysSo() throws Exception {
		Activity speakOuts = openSpeakOuts();
		// With the server stopped, the next fetch fails.
		mServer.stop();
		speakOuts.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Unable to retrieve SpeakOuts at this moment. Please try again later.", ShadowToast.getTextOfLatestToast());
		// The failed fetch leaves both earlier posts in the list.
		assertEquals(2, ((ListView) speakOuts.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** Opens SpeakOut from the dashboard as a1 and waits for the first fetch. */
	private Activity openSpeakOuts() throws Exception {
		mServer = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		final Activity speakOuts = TestApp.tapLoggedIn(home, "SpeakOut", "ann@example.org", "1234");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speakOuts.findViewById(R.id.centerMiddleBarButton).getVisibility() == android.view.View.VISIBLE;
			}
		});
		// After the reset, the waits for a non-null toast below only see toasts raised after
		// opening.
		ShadowToast.reset();
		return speakOuts;
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
