/*
 * Covers Session Q&A as attendee a1. The sessions list shows only events that allow Q&A, ordered
 * by date with headers. A question form posts submitPost with the attendee, event and text; an
 * empty question is refused; and search filters the sessions by title. openQuestionAndAnswer seeds
 * the server and logs in, keeping the fake in mServer so send can read the recorded call. send
 * waits for the form to finish, then idles the main looper so the confirmation toast has been
 * shown before the caller checks it.
 */
package com.dralatix.conference.questionAndAnswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Event;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QuestionAndAnswerActivityTest {

	/**
	 * e2 has allowSessionQA 0, so it is left out. e1 and e3 fall on different days, so each row
	 * carries its own header.
	 */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\"}], \"Events\": ["
			+ "{\"eventId\": \"e1\", \"title\": \"Keynote\", \"eventDate\": \"2014-05-05\", \"allowSessionQA\": 1},"
			+ "{\"eventId\": \"e2\", \"title\": \"Workshop\", \"eventDate\": \"2014-05-05\", \"allowSessionQA\": 0},"
			+ "{\"eventId\": \"e3\", \"title\": \"Closing panel\", \"eventDate\": \"2014-05-06\", \"allowSessionQA\": 1}]}";

	private ConferenceServer mServer;

	@Test
	public void aQuestionForASessionReachesTheServerWithItsEventAndAttendee() throws Exception {
		Activity sessions = openQuestionAndAnswer();
		ListView list = (ListView) sessions.findViewById(R.id.listView);
		// Three events minus the excluded e2 leaves two rows.
		assertEquals(2, list.getAdapter().getCount());
		// by date, each under its date's header
		assertEquals("Keynote", ((Event) list.getAdapter().getItem(0)).getString("title"));
		assertEquals("Closing panel", ((Event) list.getAdapter().getItem(1)).getString("title"));
		assertEquals("Monday May 5", header(list, 0));
		assertEquals("Tuesday May 6", header(list, 1));
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));

		JSONArray params = send(TestApp.run(Shadows.shadowOf(sessions).getNextStartedActivity()), "Will the slides be shared?");
		assertEquals("Question sent", ShadowToast.getTextOfLatestToast());
		// submitPost params: index 1 is the attendee id, index 2 the event id, and index 3 the
		// question text.
		assertEquals("a1", params.getString(1));
		assertEquals("e1", params.getString(2));
		assertEquals("Will the slides be shared?", params.getString(3));
	}

	@Test
	public void anEmptyQuestionIsRefusedAndTheRightButtonAsksAGeneralOne() throws Exception {
		Activity sessions = openQuestionAndAnswer();
		sessions.findViewById(R.id.rightMiddleBarButton).performClick();
		Activity form = TestApp.run(Shadows.shadowOf(sessions).getNextStartedActivity());
		((TextView) form.findViewById(R.id.questionAndAnswerEditText)).setText("   ");
		form.findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("Empty Question", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(0, mServer.getCalls("submitPost").size());
		assertFalse(form.isFinishing());

		JSONArray params = send(form, "Where is lunch?");
		// A general question, asked from the list's right button, is sent with an empty event id.
		assertEquals("", params.getString(2));
	}

	@Test
	public void searchFindsQuestionSessionsByTitleAndOpensTheForm() throws Exception {
		Activity sessions = openQuestionAndAnswer();
		sessions.findViewById(R.id.centerMiddleBarButton).performClick();
		final Activity search = TestApp.run(Shadows.shadowOf(sessions).getNextStartedActivity());
		final ListView results = (ListView) search.findViewById(R.id.listView);
		((TextView) search.findViewById(R.id.searchEditText)).setText("o");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter().getCount() == 2;
			}
		});
		// Result 1 is e1, as the ID extra shows, even though e1 is row 0 in the date-ordered list.
		results.performItemClick(null, 1, results.getAdapter().getItemId(1));
		Intent form = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(QuestionAndAnswerDetailsActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(new Event("e1").getId(), form.getLongExtra("ID", 0));
	}

	/** The section header shown above the row, or null when there is none. */
	private static String header(ListView list, int position) {
		TextView header = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.headerTextView);
		// The header's parent is checked, not the TextView: a row without a header hides the
		// container.
		return ((View) header.getParent()).getVisibility() == View.VISIBLE ? header.getText().toString() : null;
	}

	/** Opens Session Q&A from the dashboard, logging in as a1 first. */
	private Activity openQuestionAndAnswer() throws Exception {
		mServer = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		return TestApp.tapLoggedIn(home, "Session Q&A", "ann@example.org", "1234");
	}

	/** Writes the question in the form and sends it; the params of the call the server got. */
	private JSONArray send(final Activity form, String question) throws Exception {
		((TextView) form.findViewById(R.id.questionAndAnswerEditText)).setText(question);
		form.findViewById(R.id.rightMiddleBarButton).performClick();
		TestApp.waitFor(TestApp.finishing(form));
		ShadowLooper.idleMainLooper();
		return mServer.getCalls("submitPost").get(0).getJSONArray("params");
	}
}
