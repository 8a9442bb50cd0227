/*
 * Exercises the event details screen, opened the way the agenda does through
 * QMCommon.launchDetailsActivity. The tests cover the header fields, the tabs, the My Schedule
 * popup kept on the device or on the server (twoWay), and the calendar insert. Custom shadows let
 * the framework's TabHost build real tabs with blank content views. tabIntent then digs out each
 * tab's intent by reflection so the test runs the tab screens itself. popupButton and
 * waitForSchedule read the private fields mPopWin and mAddToMyScheduleButton of
 * ParentTabDetailsActivity by reflection, so those names must keep matching. The server tests
 * change static Globals settings after the app has started.
 */
package com.dralatix.conference.event.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Event details as the agenda opens them: the event, its tabs, My Schedule (kept on the device or
 * on the server) and the device calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EventDetailsTest.RealTabHost.class, EventDetailsTest.RealTabSpec.class,
		EventDetailsTest.RealTabActivity.class, EventDetailsTest.TabContent.class })
public class EventDetailsTest {

	// One event whose end is 3600 s after its start; both times are whole hours in epoch seconds.
	private static final String EVENT = "{\"eventId\": \"e1\", \"title\": \"Keynote\", \"description\": \"The year ahead.\","
			+ " \"eventDate\": \"2014-05-05\", \"startTime\": 1399280400, \"endTime\": 1399284000, \"location\": \"Hall\","
			+ " \"accreditation\": \"2 credits\"}";
	// One attendee who can log in, one speaker and one published document linked to e1. There is
	// no survey, so the fourth tab stays hidden.
	private static final String CONTENT = "{\"Events\": [" + EVENT + "],"
			+ " \"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\"}],"
			+ " \"Speakers\": [{\"speakerId\": \"s1\", \"firstName\": \"Sam\", \"lastName\": \"Ode\", \"company\": \"Acme\"}],"
			+ " \"EventSpeakerLinks\": [{\"eventSpeakerLinkId\": \"l1\", \"eventId\": \"e1\", \"speakerId\": \"s1\"}],"
			+ " \"Documents\": [{\"documentId\": \"d1\", \"title\": \"Slides\", \"eventId\": \"e1\", \"publish\": \"1\"}]}";

	/*
	 * Robolectric's own TabHost records tabs without their indicators or contents; these let the
	 * framework's TabHost build them, with an empty view in place of each tab's embedded screen
	 * (the test runs a tab's screen from the tab's intent).
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// No methods are overridden, so the framework's own TabSpec code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Keeps the activity-group shadow's behaviour for TabActivity while the framework's TabHost
	// builds the tabs.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	// Named by string because the nested strategy class is not accessible to the test.
	@Implements(className = "android.widget.TabHost$IntentContentStrategy")
	public static class TabContent {
		/**
		 * A fresh blank view stands in for each tab's embedded screen.
		 */
		@Implementation
		protected View getContentView() {
			return new View(RuntimeEnvironment.getApplication());
		}

		/**
		 * Nothing is embedded, so closing a tab has nothing to tear down.
		 */
		@Implementation
		protected void tabClosed() {
		}
	}

	@Test
	public void detailsShowTheEventAndOnlyTheTabsWithRows() throws Exception {
		TestApp.server(CONTENT);
		Activity home = TestApp.start();
		Activity details = openDetails(home, "e1");
		assertEquals("Keynote", TestApp.text(details, R.id.eventDetailsTitle));
		// The date is shown with the day of the week and the abbreviated month.
		assertEquals("Mon, May 5, 2014", TestApp.text(details, R.id.eventDetailsDate));
		// Only the minutes are pinned: the hour shown depends on the device time zone.
		assertTrue(TestApp.text(details, R.id.eventDetailsTime).matches("\\d+:00 [AP]M - \\d+:00 [AP]M"));
		assertEquals("Hall", TestApp.text(details, R.id.eventDetailsLocation));
		assertEquals("2 credits", TestApp.text(details, R.id.accreditation));
		assertEquals(View.GONE, details.findViewById(R.id.blueSession).getVisibility());

		TabWidget tabs = ((TabActivity) details).getTabWidget();
		// Four tabs: info, speakers, documents and a fourth.
		assertEquals(4, tabs.getTabCount());
		assertEquals("Speakers", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tab_label)).getText().toString());
		// no survey for the event
		int[] visibility = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < visibility.length; i++) {
			assertEquals("tab " + i, visibility[i], tabs.getChildTabViewAt(i).getVisibility());
		}
		// Each tab screen is run from the intent its TabSpec holds.
		Activity info = TestApp.run(tabIntent(details, 0));
		assertEquals(View.VISIBLE, info.findViewById(R.id.eventDetailDescriptionLayout).getVisibility());
		Activity speakers = TestApp.run(tabIntent(details, 1));
		ListView list = (ListView) speakers.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		assertEquals("Acme", TestApp.text(list.getAdapter().getView(0, null, list), R.id.speakerRowCompany));
		Activity documents = TestApp.run(tabIntent(details, 2));
		list = (ListView) documents.findViewById(R.id.listView);
		assertEquals("Slides", TestApp.text(list.getAdapter().getView(0, null, list), R.id.documentRowTitle));
	}

	@Test
	public void onTheDeviceAddAndRemoveKeepTheEntryAndTheAgendaStar() throws Exception {
		TestApp.server(CONTENT);
		Activity home = TestApp.start();
		Activity details = openDetails(home, "e1");
		// The default mode keeps My Schedule on the device only.
		Button schedule = popupButton(details, R.id.my_schedule_button);
		assertEquals("Add to My Schedule", schedule.getText().toString());
		schedule.performClick();
		assertEquals(details.getString(R.string.eventAddedToMySchedule), ShadowToast.getTextOfLatestToast());
		// The entry is stored for the current user's attendee ID, without any login.
		assertTrue(new MySchedule("e1", User.getUserAttendeeId()).exists());
		// agendaStar opens a fresh listing, so this checks the stored entry rather than a cached
		// row.
		assertEquals(View.VISIBLE, agendaStar(home));

		schedule = popupButton(details, R.id.my_schedule_button);
		assertEquals("Remove from My Schedule", schedule.getText().toString());
		schedule.performClick();
		assertFalse(new MySchedule("e1", User.getUserAttendeeId()).exists());
		assertEquals(View.INVISIBLE, agendaStar(home));
		// The popup label flips back once the entry is removed.
		assertEquals("Add to My Schedule", popupButton(details, R.id.my_schedule_button).getText().toString());
	}

	@Test
	public void onTheServerTheLoginComesFirstAndTheServerKeepsTheSchedule() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		Activity home = TestApp.start();
		// Both settings are changed after start, just before the details open, so they apply to
		// this screen.
		Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.twoWay;
		Globals.APPLICATION.LOGIN_TYPE_2 = NestedEvent.LOGIN_TYPE.required;
		Activity details = openDetails(home, "e1");
		popupButton(details, R.id.my_schedule_button).performClick();
		// logged out: the login dialog, then the login screen for a result
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog starts the login screen for a result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent login = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The request code is compared as it stands.
		assertEquals(10914, Shadows.shadowOf(details).getNextStartedActivityForResult().requestCode);
		Activity loginScreen = TestApp.run(login);
		TestApp.login(loginScreen, "ann@example.org", "1234");
		// Hands the login screen's result back to the details screen, as the system would on
		// return.
		Shadows.shadowOf(details).receiveResult(login, Shadows.shadowOf(loginScreen).getResultCode(), null);
		// The click made while logged out never reached the server.
		assertEquals(0, server.getCalls("addToMySchedule").size());

		// the action goes on from the popup, now as the attendee
		popupButton(details, R.id.my_schedule_button).performClick();
		// The server call runs in the background, so the test waits for the label to flip.
		waitForSchedule(details, "Remove from My Schedule");
		// The server's link row for attendee a1 and event e1 becomes active, and a local entry is
		// kept as well.
		assertEquals(1, server.getRow("AttendeeEventLinks", "a1-e1").getInt("qmActive"));
		assertTrue(new MySchedule("e1", "a1").exists());

		popupButton(details, R.id.my_schedule_button).performClick();
		waitForSchedule(details, "Add to My Schedule");
		// Removing sets the server row inactive and deletes the local entry.
		assertEquals(0, server.getRow("AttendeeEventLinks", "a1-e1").getInt("qmActive"));
		assertFalse(new MySchedule("e1", "a1").exists());
	}

	@Test
	public void aRefusedServerChangeLeavesTheScheduleAsItWas() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		Activity home = TestApp.start();
		// without a login the server knows no token for the call
		Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.twoWay;
		Activity details = openDetails(home, "e1");
		// The call is made without a login.
		popupButton(details, R.id.my_schedule_button).performClick();
		TestApp.waitForToast("Failed to add event to My Schedule");
		// The call reached the server exactly once and was refused.
		assertEquals(1, server.getCalls("addToMySchedule").size());
		assertFalse(new MySchedule("e1", User.getUserAttendeeId()).exists());
		// After the refusal nothing is stored, the label still offers Add, and the bar button
		// stays visible.
		assertEquals("Add to My Schedule", popupButton(details, R.id.my_schedule_button).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.rightMiddleBarButton).getVisibility());
	}

	@Test
	public void addToCalendarHandsTheEventToTheDeviceCalendar() throws Exception {
		TestApp.server(CONTENT);
		Activity home = TestApp.start();
		Activity details = openDetails(home, "e1");
		popupButton(details, R.id.calendar_button).performClick();
		Intent insert = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The insert targets the calendar's events table.
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Keynote", insert.getStringExtra(CalendarContract.Events.TITLE));
		// Calendar extras are in milliseconds: the event's start and end seconds × 1000.
		assertEquals(1399280400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1399284000000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Hall", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
	}

	/** Opens the event's details as the agenda does. */
	private static Activity openDetails(Activity home, String eventId) throws Exception {
		Bundle bundle = new Bundle();
		// The details screen finds the event by the ID of its Event model.
		bundle.putLong("ID", new Event(eventId).getId());
		QMCommon.launchDetailsActivity(home, QMCommon.getDetailComponent("EventDetails"), bundle, "EventDetails");
		return TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/** Taps the right bar button and returns a button of the popup it shows. */
	private static Button popupButton(Activity details, int id) throws Exception {
		Field popup = ParentTabDetailsActivity.class.getDeclaredField("mPopWin");
		popup.setAccessible(true);
		PopupWindow window = (PopupWindow) popup.get(details);
		// Dismissed first, so that isShowing afterwards proves the bar button's click opened the
		// popup. The same window object is reused across clicks.
		if (window.isShowing()) {
			window.dismiss();
		}
		details.findViewById(R.id.rightMiddleBarButton).performClick();
		assertTrue(window.isShowing());
		return (Button) window.getContentView().findViewById(id);
	}

	private static void waitForSchedule(final Activity details, final String label) throws Exception {
		// Polls the popup button's own label, which changes only when the background call has
		// finished.
		final Field popup = ParentTabDetailsActivity.class.getDeclaredField("mAddToMyScheduleButton");
		popup.setAccessible(true);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return label.equals(((Button) popup.get(details)).getText().toString());
			}
		});
		// Runs any UI work still posted after the label changed.
		ShadowLooper.idleMainLooper();
	}

	/** The My Schedule star of the event's row in the agenda. */
	private static int agendaStar(Activity home) throws Exception {
		// Opens the event listing directly; row 0 is the only event.
		QMCommon.launchDetailsActivity(home, QMCommon.getDetailComponent("EventsListing"), null, "EventsListing");
		Activity pager = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		final ListView list = (ListView) pager.findViewById(R.id.listView);
		// The adapter only appears once the listing's loader delivers.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list.getAdapter().getView(0, null, list).findViewById(R.id.eventMyScheduleInd).getVisibility();
	}

	/** The intent the tab's screen is started with. */
	@SuppressWarnings("unchecked")
	private static Intent tabIntent(Activity details, int tab) throws Exception {
		// A chain of framework private fields: the TabHost's spec list, the spec's content
		// strategy, then that strategy's intent. It only works for tabs whose content is an
		// intent.
		Field specs = TabHost.class.getDeclaredField("mTabSpecs");
		specs.setAccessible(true);
		Object spec = ((List<Object>) specs.get(((TabActivity) details).getTabHost())).get(tab);
		Field content = TabHost.TabSpec.class.getDeclaredField("mContentStrategy");
		content.setAccessible(true);
		Object strategy = content.get(spec);
		Field intent = strategy.getClass().getDeclaredField("mIntent");
		intent.setAccessible(true);
		return (Intent) intent.get(strategy);
	}
}
