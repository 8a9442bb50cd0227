/*
 * Exercises quick meetings on top of the My Schedule pager: creating a meeting from an attendee's
 * details, validating the form, a refused create, the owner's view, and an invitee's accept,
 * decline and acknowledge. The seed data and the pager helpers (openPager, waitForSync, list,
 * rows) come from MyScheduleTest, including meeting m1, link l1 and attendee a2. The @Before hook
 * fixes the zone and opens the pager, whose second page lists invitations, where openFromInvites
 * finds a meeting by title. After a screen finishes, a test drains the pager's queued launch and
 * presses its refresh button before waitForSync, so the lists match the server.
 */
package com.dralatix.conference.quickmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.conference.event.myschedule.MyScheduleTest;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Meeting;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QuickMeetingTest {

	private static final String CONTENT = "{" + MyScheduleTest.PEOPLE + "," + MyScheduleTest.MEETINGS + "}";
	private static final String REQUIRED = "Title, Location and Attendees are required to create a meeting";

	private ConferenceServer mServer;
	private MyScheduleAndMeetingPagerActivity mPager;

	@Before
	public void openPagerAsAnn() throws Exception {
		// With UTC as the default zone, the asserted dates and times and the days that pickDate
		// computes do not depend on the machine running the tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		mServer = TestApp.server(CONTENT);
		mPager = MyScheduleTest.openPager(mServer);
	}

	@Test
	public void aSentMeetingIsStoredWithItsInviteeAndShowsInMySchedule() throws Exception {
		// as the attendee details invite Bo
		Activity form = newMeeting(new Attendee("a2").getId());
		// The attendee passed in fills the invitee field, followed by a ", " separator.
		assertEquals("Bo Park, ", TestApp.text(form, R.id.whoMultiAutoCompleteTextView));
		fill(form, "Roadmap", "Cafe");
		send(form);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the progress dialog shown while sending has been replaced by the
				// result alert.
				return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Invitation Sent", ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the finish posted by the alert's button run before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(form.isFinishing());

		// back on the pager, synced, the meeting is on My Schedule and opens as the owner's meeting
		Shadows.shadowOf(mPager).getNextStartedActivity();
		mPager.findViewById(R.id.centerMiddleBarButton).performClick();
		MyScheduleTest.waitForSync(mServer, mPager, 2);
		ListView schedule = MyScheduleTest.list(mPager, 0);
		List<String> rows = MyScheduleTest.rows(schedule);
		// The new meeting is expected as the last row of My Schedule.
		int row = rows.size() - 1;
		assertTrue(rows.get(row), rows.get(row).endsWith("Roadmap Cafe"));
		schedule.performItemClick(null, row, schedule.getItemIdAtPosition(row));
		Intent details = Shadows.shadowOf(mPager).getNextStartedActivity();
		// QuickMeetingDetails is the owner's screen; invitees get the response screen instead.
		assertEquals("QuickMeetingDetails", details.getStringExtra("detail_key"));
		String meetingId = new Meeting(details.getLongExtra("ID", 0)).getString("meetingId");
		assertEquals("Roadmap", mServer.getRow("Meetings", meetingId).getString("title"));
		// Link rows are keyed by meetingId + "-" + attendee id, and stay Pending until the invitee
		// answers.
		assertEquals("Pending", mServer.getRow("AttendeeMeetingLinks", meetingId + "-a2").getString("status"));
	}

	@Test
	public void aMeetingWithoutTitleLocationInviteeOrPossibleTimesIsNotSent() throws Exception {
		// The pager's right button opens an empty form with no invitee.
		mPager.findViewById(R.id.rightMiddleBarButton).performClick();
		Activity form = TestApp.run(Shadows.shadowOf(mPager).getNextStartedActivity());
		send(form);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		fill(form, "Roadmap", "Cafe");
		send(form);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());

		form = newMeeting(new Attendee("a2").getId());
		// An invitee is present here, but a blank location is still refused.
		fill(form, "Roadmap", "");
		send(form);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		// ends before it starts
		fill(form, "Roadmap", "Cafe");
		// Moving the end date to yesterday puts the end before the start.
		pickDate(form, R.id.toDateButton, -1);
		send(form);
		assertEquals("The proposed start and end time are not possible.", ShadowToast.getTextOfLatestToast());
		// starts before today
		pickDate(form, R.id.fromDateButton, -2);
		send(form);
		assertEquals("The proposed start and end time are not possible.", ShadowToast.getTextOfLatestToast());
		// No invalid form ever reached createMeeting.
		assertTrue(mServer.getCalls("createMeeting").isEmpty());
	}

	@Test
	public void aRefusedMeetingKeepsTheFormToSendAgain() throws Exception {
		Activity form = newMeeting(new Attendee("a2").getId());
		fill(form, "Roadmap", "Cafe");
		// a restarted server no longer knows the login's token
		mServer = TestApp.restart(mServer, CONTENT);
		send(form);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The refusal comes back asynchronously, so the test waits for any toast to
				// appear.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(form.getString(R.string.QuickMeeting_unableToInvite), ShadowToast.getTextOfLatestToast());
		// The server recorded exactly one attempt, with no retry.
		assertEquals(1, mServer.getCalls("createMeeting").size());
		assertFalse(form.isFinishing());
		// The form stays open with its send button shown, so the same meeting can be sent again.
		assertEquals(View.VISIBLE, form.findViewById(R.id.rightMiddleBarButton).getVisibility());
	}

	@Test
	public void theOwnerSeesTheMeetingAndTheInviteesAnswers() throws Exception {
		Activity details = openFromInvites("Budget review");
		// Budget review is a meeting a1 owns, so it opens in the owner's screen.
		assertEquals(QuickMeetingDetailsActivity.class, details.getClass());
		assertEquals("Budget review", TestApp.text(details, R.id.meetingTitleTextView));
		assertEquals("Tue, May 6, 2014", TestApp.text(details, R.id.meetingDateTextView));
		assertEquals("1:00 PM - 1:30 PM", TestApp.text(details, R.id.meetingTimeTextView));
		assertEquals("Room 4", TestApp.text(details, R.id.meetingLocationTextView));
		ListView invitees = (ListView) details.findViewById(R.id.attendeeListView);
		assertEquals(1, invitees.getAdapter().getCount());
		// Each invitee row reads "name - status".
		assertEquals("Bo Park - Accepted", invitees.getAdapter().getItem(0));
	}

	@Test
	public void anAcceptedInviteReachesTheServerAndJoinsMySchedule() throws Exception {
		Activity invite = openFromInvites("Partnership chat");
		// A meeting a1 was invited to opens the response screen instead.
		assertEquals(QuickMeetingResponseDetailsActivity.class, invite.getClass());
		assertEquals("Invited by Bo Park", TestApp.text(invite, R.id.inviterTextView));
		assertEquals("Your response: Pending", TestApp.text(invite, R.id.responseTextView));
		// Acknowledge is shown only for cancelled meetings, as the decline test shows.
		assertEquals(View.GONE, invite.findViewById(R.id.acknowledgeButton).getVisibility());
		invite.findViewById(R.id.acceptButton).performClick();
		TestApp.waitFor(TestApp.finishing(invite));
		assertEquals("Accepted", mServer.getRow("AttendeeMeetingLinks", "l1").getString("status"));

		// the pager syncs when it is shown again: the invite has left page 2 for My Schedule
		Shadows.shadowOf(mPager).getNextStartedActivity();
		mPager.findViewById(R.id.centerMiddleBarButton).performClick();
		MyScheduleTest.waitForSync(mServer, mPager, 2);
		// Once accepted, the invites header leaves page 2 and the meeting becomes row 2 of My
		// Schedule.
		assertFalse(MyScheduleTest.rows(MyScheduleTest.list(mPager, 1)).contains("Meeting Invites"));
		assertEquals("1:00 PM - 1:30 PM Partnership chat Booth 12", MyScheduleTest.rows(MyScheduleTest.list(mPager, 0)).get(2));
	}

	@Test
	public void declinesCarryTheirMessageAndCancelledMeetingsAreAcknowledged() throws Exception {
		Activity invite = openFromInvites("Partnership chat");
		invite.findViewById(R.id.declineWithMessageButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.meetingReseponseMessageEditText)).setText("Away that day");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(TestApp.finishing(invite));
		JSONObject link = mServer.getRow("AttendeeMeetingLinks", "l1");
		assertEquals("Declined", link.getString("status"));
		assertEquals("Away that day", link.getString("message"));

		// Bo cancels the meeting
		JSONObject meeting = mServer.getRow("Meetings", "m1");
		// Editing the server rows directly stands for the owner cancelling the meeting. The link
		// is reset to Accepted before the pager syncs.
		mServer.putRow("Meetings", meeting.put("status", "Cancelled"));
		mServer.putRow("AttendeeMeetingLinks", link.put("status", "Accepted"));
		Shadows.shadowOf(mPager).getNextStartedActivity();
		mPager.findViewById(R.id.centerMiddleBarButton).performClick();
		MyScheduleTest.waitForSync(mServer, mPager, 2);
		invite = openFromInvites("Partnership chat");
		// A cancelled meeting hides Accept and offers only Acknowledge.
		assertEquals(View.GONE, invite.findViewById(R.id.acceptButton).getVisibility());
		invite.findViewById(R.id.acknowledgeButton).performClick();
		TestApp.waitFor(TestApp.finishing(invite));
		assertEquals("Acknowledged", mServer.getRow("AttendeeMeetingLinks", "l1").getString("status"));
	}

	/** Taps the meeting's row on the pager's second page and runs the screen it opens. */
	private Activity openFromInvites(String title) throws Exception {
		ListView invites = MyScheduleTest.list(mPager, 1);
		List<String> rows = MyScheduleTest.rows(invites);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(title)) {
				invites.performItemClick(null, i, invites.getItemIdAtPosition(i));
				return TestApp.run(Shadows.shadowOf(mPager).getNextStartedActivity());
			}
		}
		// On failure, the message lists the rows that were searched.
		throw new AssertionError(title + " not in " + rows);
	}

	/** Opens the new meeting screen as the attendee details open it for an attendee. */
	private Activity newMeeting(long attendeeRowId) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putLong("ID", attendeeRowId);
		// "QuickMeetingNew" with the attendee's row id under ID matches the bundle the attendee
		// details pass.
		mPager.launchDetailsActivity(bundle, "QuickMeetingNew");
		return TestApp.run(Shadows.shadowOf(mPager).getNextStartedActivity());
	}

	private static void fill(Activity form, String title, String location) {
		((EditText) form.findViewById(R.id.titleEditText)).setText(title);
		((EditText) form.findViewById(R.id.locationEditText)).setText(location);
	}

	private static void send(Activity form) {
		form.findViewById(R.id.rightMiddleBarButton).performClick();
		// Idling runs the work posted by the click, so toasts and dialogs exist before the caller
		// asserts on them.
		ShadowLooper.idleMainLooper();
	}

	/** Picks today plus the given days in the date dialog of the button. */
	private static void pickDate(Activity form, int button, int days) {
		((Button) form.findViewById(button)).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// getInstance uses the default zone fixed in @Before, so "today" here is a UTC day.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// DatePickerDialog takes zero-based months like Calendar.MONTH, so the values pass
		// straight through.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
