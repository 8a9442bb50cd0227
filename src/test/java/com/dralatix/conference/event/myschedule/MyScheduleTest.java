/*
 * Drives the schedule screens through Robolectric against a ConferenceServer seeded with JSON
 * rows, and checks the rendered rows, the started intents and the server's recorded calls. Each
 * test builds its own server from the PEOPLE, EVENTS and MEETINGS fragments, starts the app
 * through TestApp and reaches a screen by tapping its home title, logging in where the component
 * asks for it. Rows are read back as text by flattening each adapter view, so the assertions
 * depend on which TextViews are visible and in what order. Asynchronous loads are awaited on the
 * server's call log together with the progress bar, and then the main looper is drained so that
 * posted UI updates land before the asserts run.
 */
package com.dralatix.conference.event.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;

import conferenceserver.ConferenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

	/**
	 * This is a JSON array fragment, not a whole object, so callers wrap it in braces together
	 * with other fragments. The email and pinId of a1 are the credentials that open() passes to
	 * tapLoggedIn.
	 */
	public static final String PEOPLE = "\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\"},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"email\": \"bo@example.org\", \"pinId\": \"5678\"}]";
	/**
	 * In each event, endTime is 3600 seconds after startTime, which shows up as the hour-long
	 * spans in the asserted rows once inUtc has fixed the zone.
	 */
	public static final String EVENTS = "\"Events\": ["
			+ "{\"eventId\": \"e1\", \"title\": \"Opening keynote\", \"eventDate\": \"2014-05-05\", \"startTime\": 1399280400,"
			+ " \"endTime\": 1399284000, \"location\": \"Main hall\"},"
			+ "{\"eventId\": \"e2\", \"title\": \"Closing panel\", \"eventDate\": \"2014-05-06\", \"startTime\": 1399370400,"
			+ " \"endTime\": 1399374000, \"location\": \"Main hall\"}]";
	/**
	 * m1 is owned by a2 and linked to a1 as Pending, so it is an invite for a1. m2 is owned by a1
	 * and its link to a2 is Accepted, so it is a response. Both last 1800 seconds, which gives the
	 * half-hour spans asserted in the pager test.
	 */
	public static final String MEETINGS = "\"Meetings\": ["
			+ "{\"meetingId\": \"m1\", \"ownerId\": \"a2\", \"attendeeId\": \"a2\", \"title\": \"Partnership chat\", \"meetingDate\": \"2014-05-05\","
			+ " \"startTime\": 1399294800, \"endTime\": 1399296600, \"location\": \"Booth 12\", \"status\": \"Activated\", \"qmActive\": 1},"
			+ "{\"meetingId\": \"m2\", \"ownerId\": \"a1\", \"attendeeId\": \"a1\", \"title\": \"Budget review\", \"meetingDate\": \"2014-05-06\","
			+ " \"startTime\": 1399381200, \"endTime\": 1399383000, \"location\": \"Room 4\", \"status\": \"Activated\", \"qmActive\": 1}],"
			+ "\"AttendeeMeetingLinks\": ["
			+ "{\"attendeeMeetingLinkId\": \"l1\", \"meetingId\": \"m1\", \"attendeeId\": \"a1\", \"status\": \"Pending\", \"qmActive\": 1},"
			+ "{\"attendeeMeetingLinkId\": \"l2\", \"meetingId\": \"m2\", \"attendeeId\": \"a2\", \"status\": \"Accepted\", \"qmActive\": 1}]";

	/**
	 * Each test sets this, and waitForIdle reads it, so that helper cannot be static.
	 * aRefusedSyncKeepsTheStoredMeetings replaces it with the restarted server.
	 */
	private ConferenceServer mServer;

	/** The times of the rows are written for UTC. */
	@Before
	public void inUtc() {
		// This sets the JVM-wide default zone before every test, so the formatted times do not
		// depend on the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void myScheduleListsTheSessionsByDateOpensAndRemovesThem() throws Exception {
		// The server holds only attendees and events, with no AttendeeEventLinks, so it has no
		// schedule of its own.
		mServer = TestApp.server("{" + PEOPLE + "," + EVENTS + "}");
		// the local My Schedule needs no login
		MyScheduleActivity schedule = (MyScheduleActivity) TestApp.tap(TestApp.start(), "My Schedule");
		// nothing kept yet: the empty state, and no download in the local mode
		assertEquals(0, rows(schedule).size());
		assertEquals("Create your personal My Schedule", TestApp.text(schedule, R.id.title_textView));
		assertTrue(mServer.getCalls("getMySchedules").isEmpty());

		// kept from the event details, as they keep a session of a signed-out user in the local mode
		new MySchedule().create(new Event("e2"), User.getUserAttendeeId()).save();
		// an entry's id is the second it was kept in
		Thread.sleep(1000);
		// This entry is saved second although its event comes first, so the row order asserted
		// below follows the event times, not the save order.
		new MySchedule().create(new Event("e1"), User.getUserAttendeeId()).save();
		// The screen was opened before either save, so it is refreshed to pick them up.
		schedule.refresh();
		List<String> rows = rows(schedule);
		assertEquals(2, rows.size());
		assertEquals("Monday May 5 9:00 AM - 10:00 AM Opening keynote Main hall", rows.get(0));
		assertEquals("Tuesday May 6 10:00 AM - 11:00 AM Closing panel Main hall", rows.get(1));

		ListView list = (ListView) schedule.findViewById(R.id.listView);
		// Row 1 is the later session, e2, so the details intent must carry e2's id.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent details = Shadows.shadowOf(schedule).getNextStartedActivity();
		assertEquals("EventDetails", details.getStringExtra(QMCommon.DETAIL_KEY));
		// The expected id comes from a fresh Event("e2"), so the test does not depend on how the
		// string id maps to a long.
		assertEquals(new Event("e2").getId(), details.getLongExtra("ID", 0));

		// The context menu used below only reaches the rows when the list is long-clickable.
		assertTrue(list.isLongClickable());
		// Removing row 0 drops e1 and leaves e2, which shows that the menu acts on the position
		// held in its menu info.
		schedule.onContextItemSelected(contextItem(list, 0));
		rows = rows(schedule);
		assertEquals(1, rows.size());
		assertEquals("Tuesday May 6 10:00 AM - 11:00 AM Closing panel Main hall", rows.get(0));
	}

	@Test
	public void theServersScheduleIsShownAndRemovalsReachTheServer() throws Exception {
		// k1 has userAdded 1 and k2 has userAdded 0, and the removal checks below depend on that
		// difference.
		mServer = TestApp.server("{" + PEOPLE + "," + EVENTS + ", \"AttendeeEventLinks\": ["
				+ "{\"attendeeEventLinkId\": \"k1\", \"attendeeId\": \"a1\", \"eventId\": \"e1\", \"qmActive\": 1, \"userAdded\": 1},"
				+ "{\"attendeeEventLinkId\": \"k2\", \"attendeeId\": \"a1\", \"eventId\": \"e2\", \"qmActive\": 1, \"userAdded\": 0}]}");
		ApplicationStart home = TestApp.start();
		// This switches the schedule type to twoWay on the already started app, before the screen
		// is opened.
		Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.twoWay;
		// the server keeps a schedule per attendee: its component asks for a login
		Globals.getComponentWithClass(MyScheduleActivity.class).requireLogin = true;
		// The screen is opened from the same home instance, so the settings changed above stay in
		// effect.
		final MyScheduleActivity schedule = (MyScheduleActivity) open(home, MyScheduleActivity.class, "My Schedule");
		waitForIdle(schedule, "getMySchedules", 1);
		assertEquals(2, rows(schedule).size());

		// an entry the server added is read-only; one the user added is removed on the server first
		ListView list = (ListView) schedule.findViewById(R.id.listView);
		// Row 1 is k2, the entry with userAdded 0. Removing it must make no server call.
		schedule.onContextItemSelected(contextItem(list, 1));
		assertTrue(mServer.getCalls("removeFromMySchedule").isEmpty());
		// Row 0 is k1. Its removal is confirmed on the server's own row, where qmActive drops to
		// 0.
		schedule.onContextItemSelected(contextItem(list, 0));
		waitForIdle(schedule, "removeFromMySchedule", 1);
		assertEquals(0, mServer.getRow("AttendeeEventLinks", "k1").getInt("qmActive"));
		List<String> rows = rows(schedule);
		assertEquals(1, rows.size());
		assertEquals("Tuesday May 6 10:00 AM - 11:00 AM Closing panel Main hall", rows.get(0));
	}

	@Test
	public void pagerListsInvitesAndResponsesAndOpensTheirDetails() throws Exception {
		// Only attendees and meetings are seeded, so the schedule page has nothing to show.
		mServer = TestApp.server("{" + PEOPLE + "," + MEETINGS + "}");
		MyScheduleAndMeetingPagerActivity pager = openPager(mServer);
		// Page 1 of the pager holds the meetings list.
		ListView invites = list(pager, 1);
		List<String> rows = rows(invites);
		// Each section is found by its header text. The first item sits two rows below the header
		// because a date header lies between them, as the check on response - 1 confirms.
		int invite = rows.indexOf("Meeting Invites") + 2;
		int response = rows.indexOf("Invite Responses") + 2;
		assertEquals("1:00 PM - 1:30 PM Partnership chat Booth 12", rows.get(invite));
		assertEquals("1:00 PM - 1:30 PM Budget review Room 4", rows.get(response));
		assertEquals("Tuesday May 6", rows.get(response - 1));

		// The view argument is null, so the click reaches the listener only through its position
		// and id.
		invites.performItemClick(null, invite, invites.getItemIdAtPosition(invite));
		// m1 belongs to another owner, so it opens the response screen rather than the meeting
		// details.
		assertEquals("QuickMeetingResponseDetails", Shadows.shadowOf(pager).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY));
		invites.performItemClick(null, response, invites.getItemIdAtPosition(response));
		assertEquals("QuickMeetingDetails", Shadows.shadowOf(pager).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY));

		// the right button opens a new meeting, the centre one syncs again
		pager.findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("QuickMeetingNew", Shadows.shadowOf(pager).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY));
		pager.findViewById(R.id.centerMiddleBarButton).performClick();
		// A second getMeetings call shows that the centre button synced again. The count covers
		// every call this server has received.
		waitForSync(mServer, pager, 2);
	}

	@Test
	public void aRefusedSyncKeepsTheStoredMeetings() throws Exception {
		mServer = TestApp.server("{" + PEOPLE + "," + MEETINGS + "}");
		MyScheduleAndMeetingPagerActivity pager = openPager(mServer);
		// a restarted server no longer knows the login's token
		mServer = TestApp.restart(mServer, "{" + PEOPLE + "}");
		pager.findViewById(R.id.centerMiddleBarButton).performClick();
		// The sync is counted on the server returned by restart.
		waitForSync(mServer, pager, 1);
		assertTrue(rows(list(pager, 1)).contains("1:00 PM - 1:30 PM Partnership chat Booth 12"));
		// nothing is kept yet on the schedule page
		assertEquals(0, list(pager, 0).getAdapter().getCount());
		// A refused sync must not close the pager.
		assertFalse(pager.isFinishing());
	}

	/** Opens My Schedule and meetings as Ann and waits for its first sync. */
	public static MyScheduleAndMeetingPagerActivity openPager(ConferenceServer server) throws Exception {
		// This starts a fresh app instance, and the title must match an icon on its home screen.
		MyScheduleAndMeetingPagerActivity pager = (MyScheduleAndMeetingPagerActivity) open(MyScheduleAndMeetingPagerActivity.class, "My Meetings");
		waitForSync(server, pager, 1);
		return pager;
	}

	private void waitForIdle(final Activity screen, final String method, final int calls) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress bar counts as idle when it is either INVISIBLE or GONE, whereas
				// waitForSync accepts only GONE. Using >= means that extra calls do not stall the
				// wait.
				return mServer.getCalls(method).size() >= calls
						&& screen.findViewById(R.id.loadingProgressBar).getVisibility() != View.VISIBLE;
			}
		});
		// This drains the tasks that the finished load posted, so the caller reads the updated
		// list.
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the pager has synced the given number of times in all. */
	public static void waitForSync(final ConferenceServer server, final Activity pager, final int calls) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The condition checks for at least the given number of calls, so an earlier or
				// later extra sync still satisfies it.
				return server.getCalls("getMeetings").size() >= calls
						&& pager.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE;
			}
		});
		ShadowLooper.idleMainLooper();
	}

	/** The list of the pager's page. */
	public static ListView list(MyScheduleAndMeetingPagerActivity pager, int page) {
		// The tag has the form that FragmentPagerAdapter gives its pages, built from the pager's
		// view id and the page index. The page must already have been created, or the lookup finds
		// no fragment.
		return (ListView) pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(R.id.listView);
	}

	private static List<String> rows(Activity screen) {
		return rows((ListView) screen.findViewById(R.id.listView));
	}

	/** The visible texts of each row, joined by spaces. */
	public static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Checking for a null adapter lets a list that has not loaded yet read as empty instead of
		// throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StringBuilder text = new StringBuilder();
			// Each row is built through the adapter with no convertView rather than taken from the
			// on-screen children, so rows outside the visible area are included too.
			appendTexts(list.getAdapter().getView(i, null, list), text);
			texts.add(text.toString().trim());
		}
		return texts;
	}

	private static void appendTexts(View view, StringBuilder text) {
		// Views that are not VISIBLE are skipped together with all their children, so the strings
		// match what a user would see. Empty TextViews add nothing, which avoids double spaces.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The context menu item of the list row at the position. */
	private static RoboMenuItem contextItem(ListView list, int position) {
		// getChildAt takes an index among the on-screen children, so the view matches the position
		// only while the list is scrolled to its top.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
		// A RoboMenuItem subclass is needed because the activity reads the row from getMenuInfo,
		// which this item returns.
		return new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** Starts the app, taps the component's icon, logs in as Ann and runs the screen. */
	public static Activity open(Class<?> screen, String title) throws Exception {
		return open(TestApp.start(), screen, title);
	}

	private static Activity open(ApplicationStart home, Class<?> screen, String title) throws Exception {
		// Checking the landing screen's class makes a wrong tap or a failed login fail here, not
		// at a later cast.
		Activity opened = TestApp.tapLoggedIn(home, title, "ann@example.org", "1234");
		assertEquals(screen.getName(), opened.getClass().getName());
		return opened;
	}
}
