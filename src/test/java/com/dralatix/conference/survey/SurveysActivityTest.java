package com.dralatix.conference.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.conference.survey.details.SurveyDetailsActivity;
import com.dralatix.quickstart.model.Event;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SurveysActivityTest {

	/**
	 * In CONTENT, s1 is linked to an empty eventId and so lists as a general survey, while s2 is
	 * linked to e1 and lists as a session survey; e2 has none. s1 asks q1 (radio, answers r1 and
	 * r2), q2 (check boxes, answers r3 and r4) and q3 (open ended), in sortOrder. Attendee a1's
	 * pinId serves as the password at login.
	 */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\"}],"
			+ " \"Events\": [{\"eventId\": \"e1\", \"title\": \"Keynote\", \"eventDate\": \"2014-05-05\", \"startTime\": 1399280400,"
			+ " \"endTime\": 1399284000}, {\"eventId\": \"e2\", \"title\": \"Workshop\", \"eventDate\": \"2014-05-05\"}],"
			+ " \"Surveys\": [{\"surveyId\": \"s1\", \"title\": \"Feedback\", \"isPoll\": 0}, {\"surveyId\": \"s2\", \"title\": \"Keynote survey\", \"isPoll\": 0}],"
			+ " \"SurveySessions\": [{\"surveyId\": \"s2\", \"eventId\": \"e1\"},"
			+ " {\"surveyId\": \"s1\", \"eventId\": \"\"}],"
			+ " \"SurveyQuestions\": [{\"surveyQuestionId\": \"q1\", \"question\": \"Overall?\", \"type\": \"Radio Buttons\"},"
			+ " {\"surveyQuestionId\": \"q2\", \"question\": \"Days?\", \"type\": \"Check Boxes\"},"
			+ " {\"surveyQuestionId\": \"q3\", \"question\": \"Better?\", \"type\": \"Open Ended\"}],"
			+ " \"SurveyQuestionsSurveys\": [{\"surveyQuestionId\": \"q1\", \"surveyId\": \"s1\", \"sortOrder\": 1},"
			+ " {\"surveyQuestionId\": \"q2\", \"surveyId\": \"s1\", \"sortOrder\": 2},"
			+ " {\"surveyQuestionId\": \"q3\", \"surveyId\": \"s1\", \"sortOrder\": 3}],"
			+ " \"SurveyAnswers\": [{\"surveyAnswerId\": \"r1\", \"title\": \"Good\"}, {\"surveyAnswerId\": \"r2\", \"title\": \"Fair\"},"
			+ " {\"surveyAnswerId\": \"r3\", \"title\": \"Monday\"}, {\"surveyAnswerId\": \"r4\", \"title\": \"Tuesday\"}],"
			+ " \"SurveyAnswersQuestions\": [{\"surveyAnswerId\": \"r1\", \"surveyQuestionId\": \"q1\", \"sortOrder\": 1},"
			+ " {\"surveyAnswerId\": \"r2\", \"surveyQuestionId\": \"q1\", \"sortOrder\": 2},"
			+ " {\"surveyAnswerId\": \"r3\", \"surveyQuestionId\": \"q2\", \"sortOrder\": 1},"
			+ " {\"surveyAnswerId\": \"r4\", \"surveyQuestionId\": \"q2\", \"sortOrder\": 2}]}";

	private ConferenceServer mServer;
	private ApplicationStart mHome;

	@Test
	public void listsGeneralThenEventSurveysAndAsksALoggedOutUserToLogIn() throws Exception {
		Activity surveys = openSurveys();
		ListView list = (ListView) surveys.findViewById(R.id.listView);
		// Two rows appear: the general survey s1 comes first, then the session survey s2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Feedback", rowText(list, 0, R.id.surveyRowTitle));
		assertEquals("Keynote survey", rowText(list, 1, R.id.surveyRowTitle));
		// A session survey's time field shows its event's title, here Keynote.
		assertEquals("Keynote", rowText(list, 1, R.id.surveyRowTime));
		// each kind stands under its section header
		assertEquals("General Surveys", rowText(list, 0, R.id.headerTextView));
		// The header TextView sits inside a container; the container's visibility decides whether
		// the header shows.
		assertEquals(View.VISIBLE, ((View) list.getAdapter().getView(0, null, list).findViewById(R.id.headerTextView).getParent()).getVisibility());
		assertEquals("Session Surveys", rowText(list, 1, R.id.headerTextView));

		// A logged-out tap shows a Login Required dialog. Its positive button starts LoginActivity
		// once the main looper has been idled.
		tap(list, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Login Required", Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(surveys).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersReachTheServerAndTheSurveyShowsCompleted() throws Exception {
		Activity surveys = openSurveysLoggedIn();
		ListView list = (ListView) surveys.findViewById(R.id.listView);
		Activity survey = takeFeedback(surveys, list);
		// The survey activity finishes after a successful submit, so the test polls until it is
		// finishing.
		TestApp.waitFor(TestApp.finishing(survey));

		// The responses are the fifth parameter (index 4) of the first submitSurvey call, one
		// entry per question in question order.
		JSONArray responses = mServer.getCalls("submitSurvey").get(0).getJSONArray("params").getJSONArray(4);
		assertEquals(3, responses.length());
		assertResponse(responses.getJSONObject(0), "q1", "r1", "Good");
		assertResponse(responses.getJSONObject(1), "q2", "r4", "Tuesday");
		// An open-ended answer has an empty answer id and the typed text as its response, while
		// choices send the answer's title.
		assertResponse(responses.getJSONObject(2), "q3", "", "More coffee");

		// Resuming the list reloads it, so the completed state shows.
		TestApp.resume(surveys);
		// the sticky list shows each row under its section header
		View row = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
		// A light gray background marks a completed survey; tapping it then starts nothing.
		assertEquals(Color.LTGRAY, ((ColorDrawable) row.getBackground()).getColor());
		tap(list, 0);
		assertNull(Shadows.shadowOf(surveys).getNextStartedActivity());
	}

	@Test
	public void aRefusedSurveyStaysOpenAndNotCompleted() throws Exception {
		Activity surveys = openSurveysLoggedIn();
		ListView list = (ListView) surveys.findViewById(R.id.listView);
		// a restarted server no longer knows the login's token
		mServer = TestApp.restart(mServer, CONTENT);
		final Activity survey = takeFeedback(surveys, list);
		// The test waits until the submit button is enabled again after the refused send before
		// checking the outcome.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return survey.findViewById(R.id.rightMiddleBarButton).isEnabled();
			}
		});
		assertFalse(survey.isFinishing());
		assertEquals(survey.getString(R.string.Survey_unableToSendMessage), ShadowToast.getTextOfLatestToast());
		TestApp.resume(surveys);
		tap(list, 0);
		// The survey is not marked completed, so a tap still opens its details.
		assertEquals(SurveyDetailsActivity.class.getName(), Shadows.shadowOf(surveys).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eventTabListsThatEventsSurveysOnly() throws Exception {
		mServer = TestApp.server(CONTENT);
		mHome = TestApp.start();
		// e1 has s2, and e2 has no survey.
		assertEquals(1, eventTab("e1").getCount());
		assertEquals(0, eventTab("e2").getCount());
	}

	/** The event details' Surveys tab, started as the event details start their tabs. */
	private ListAdapter eventTab(String eventId) throws Exception {
		// The extras match what the event details pass to their tabs: detail_key EventDetails and
		// the event's id.
		Intent intent = new Intent(mHome, EventSurveysFragment.class)
				.putExtra("detail_key", "EventDetails").putExtra("ID", new Event(eventId).getId());
		Activity tab = TestApp.run(intent);
		return ((ListView) tab.findViewById(R.id.listView)).getAdapter();
	}

	private Activity openSurveys() throws Exception {
		mServer = TestApp.server(CONTENT);
		mHome = TestApp.start();
		return TestApp.tap(mHome, "Surveys");
	}

	/** Opens the list, taps a survey, logs in as a1 from the dialog and comes back to the list. */
	private Activity openSurveysLoggedIn() throws Exception {
		Activity surveys = openSurveys();
		// A logged-out tap shows the login dialog, and its positive button leads to LoginActivity.
		tap((ListView) surveys.findViewById(R.id.listView), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The login screen is run and filled with a1's email and pinId from CONTENT.
		TestApp.login(TestApp.run(Shadows.shadowOf(surveys).getNextStartedActivity()), "ann@example.org", "1234");
		// Resuming the list lets it pick up the logged-in user before the next tap.
		TestApp.resume(surveys);
		return surveys;
	}

	/** Taps Feedback and answers Good, Tuesday and "More coffee", then submits. */
	private Activity takeFeedback(Activity surveys, ListView list) throws Exception {
		tap(list, 0);
		Activity survey = TestApp.run(Shadows.shadowOf(surveys).getNextStartedActivity());
		ListView answers = (ListView) survey.findViewById(R.id.listView);
		// The header shows the question's position among the survey's three questions, then its
		// text.
		assertEquals("1 of 3: Overall?", ((TextView) survey.findViewById(R.id.surveyEventHeader)).getText().toString());
		// Picks Good (r1) for q1; the bar button then moves on to q2.
		tap(answers, 0);
		survey.findViewById(R.id.rightMiddleBarButton).performClick();
		// Selects Tuesday (r4) on the check-box question by clicking the row view itself rather
		// than the list item.
		answers.getAdapter().getView(1, null, answers).performClick();
		survey.findViewById(R.id.rightMiddleBarButton).performClick();
		((TextView) survey.findViewById(R.id.commentEditText1)).setText("More coffee");
		// This third press, on the last question, submits the survey.
		survey.findViewById(R.id.rightMiddleBarButton).performClick();
		return survey;
	}

	private static void assertResponse(JSONObject response, String question, String answer, String text) throws Exception {
		assertEquals(question, response.getString("surveyQuestionId"));
		assertEquals(answer, response.getString("surveyAnswerId"));
		assertEquals(text, response.getString("response"));
	}

	private static void tap(ListView list, int position) {
		// The row view is freshly made by getView and then clicked as a list item. Idling the main
		// looper lets posted work, such as dialogs and activity starts, take effect before the
		// test asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
