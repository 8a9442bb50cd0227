/*
 * Covers the agenda screens reached from the home dashboard: the day pager, the tracks list,
 * What's On Now and the event search. Each test loads the server with event rows built by event(),
 * timed relative to NOW so that "today" is the day the test runs. It then starts the app and taps
 * an icon. openAgenda follows the Agenda tab's hand-off to the day listing. dayList finds the
 * current page's fragment and waits for its loader before the list is read.
 */
package com.dralatix.conference.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.details.EventDetailsTabActivity;
import com.dralatix.conference.search.EventSearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * The agenda from the dashboard: by day, by track, what's on now and the event search.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

	/**
	 * The current time in epoch seconds, read once when the class loads; every event time is an
	 * offset from it.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;
	/**
	 * Seconds in a day: 24 × 3600 = 86400.
	 */
	private static final long DAY = 24 * 3600;

	@Test
	public void agendaOpensOnTodayWithOnePagePerDay() throws Exception {
		// Events yesterday, today and tomorrow. Only e2 is linked to a venue, so its row location
		// joins the room and the venue name.
		TestApp.server("{\"Events\": [" + event("e1", "Opening", NOW - DAY, "Hall") + ","
				+ event("e2", "Workshop", NOW, "Room 2") + "," + event("e3", "Closing", NOW + DAY, "Hall") + "],"
				+ " \"Venues\": [{\"venueId\": \"v1\", \"name\": \"North Center\"}],"
				+ " \"EventVenueLinks\": [{\"eventVenueLinkId\": \"ev1\", \"eventId\": \"e2\", \"venueId\": \"v1\"}]}");
		Activity pager = openAgenda(TestApp.start());
		// three days fit as fixed tabs
		assertEquals(View.VISIBLE, pager.findViewById(R.id.fixed_tabs).getVisibility());
		// With fixed tabs the swipe indicator is hidden.
		assertEquals(View.GONE, pager.findViewById(R.id.pagerIndicator).getVisibility());
		ViewPager days = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(3, days.getAdapter().getCount());
		// Page 1 of three is today's, the middle one.
		assertEquals(1, days.getCurrentItem());

		ListView today = dayList(pager);
		// Only today's event, the workshop, is on this page.
		assertEquals(1, today.getCount());
		View row = today.getAdapter().getView(0, null, today);
		assertEquals("Workshop", TestApp.text(row, R.id.eventRowTitle));
		// Start and end times use the same formatter; the end is start + 3600 because event()
		// makes each event one hour long.
		assertEquals(DateTimeExtensions.formatTime(NOW) + " - " + DateTimeExtensions.formatTime(NOW + 3600),
				TestApp.text(row, R.id.eventRowScheduledTime));
		assertEquals("Room 2, North Center", TestApp.text(row, R.id.eventRowLocation));
		// The My Schedule star is hidden because the event was never added.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.eventMyScheduleInd).getVisibility());

		today.performItemClick(row, 0, today.getAdapter().getItemId(0));
		Intent details = Shadows.shadowOf(pager).getNextStartedActivity();
		assertEquals(EventDetailsTabActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the ID of the Event model for e2.
		assertEquals(new Event("e2").getId(), details.getLongExtra("ID", -1));
	}

	@Test
	public void fiveDaysSwipeAndADayOtherThanTodayOpensTheFirst() throws Exception {
		StringBuilder events = new StringBuilder();
		// Five events on days 1 to 5 after today, none today.
		for (int i = 1; i <= 5; i++) {
			events.append(i > 1 ? "," : "").append(event("e" + i, "Day " + i, NOW + i * DAY, "Hall"));
		}
		TestApp.server("{\"Events\": [" + events + "]}");
		Activity pager = openAgenda(TestApp.start());
		// With five days the fixed tabs give way to the swipeable indicator.
		assertEquals(View.GONE, pager.findViewById(R.id.fixed_tabs).getVisibility());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.pagerIndicator).getVisibility());
		ViewPager days = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(5, days.getAdapter().getCount());
		// No page is today, so the pager opens on the first day.
		assertEquals(0, days.getCurrentItem());
	}

	@Test
	public void aTrackShowsOnlyItsEvents() throws Exception {
		// Two events on the same day; only e2 is linked to a track, t2.
		TestApp.server("{\"Events\": [" + event("e1", "Keynote", NOW, "Hall") + "," + event("e2", "Lab", NOW + 60, "Lab") + "],"
				+ " \"Tracks\": [{\"trackId\": \"t1\", \"title\": \"Clinical\", \"sortOrder\": 1},"
				+ " {\"trackId\": \"t2\", \"title\": \"Technology\", \"sortOrder\": 2}],"
				+ " \"EventTrackLinks\": [{\"eventTrackLinkId\": \"l1\", \"eventId\": \"e2\", \"trackId\": \"t2\"}]}");
		Activity tracks = TestApp.tap(TestApp.start(), "Tracks");
		ListView list = (ListView) tracks.findViewById(R.id.listView);
		// "Full Agenda", the section header (not selectable), then the tracks
		assertEquals(4, list.getCount());
		// Row 0 is Full Agenda, row 1 the disabled section header, and row 3 the second track by
		// sortOrder.
		assertEquals("Full Agenda", TestApp.text(list.getAdapter().getView(0, null, list), R.id.generic_text));
		assertFalse(list.getAdapter().isEnabled(1));
		assertEquals("Technology", TestApp.text(list.getAdapter().getView(3, null, list), R.id.generic_text));

		// Full Agenda opens the listing without a track ID extra.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertNull(Shadows.shadowOf(tracks).getNextStartedActivity().getStringExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID));
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		Intent listing = Shadows.shadowOf(tracks).getNextStartedActivity();
		assertEquals("t2", listing.getStringExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID));
		// The listing run for t2 is titled with the track, and today's page shows only the linked
		// event.
		Activity pager = TestApp.run(listing);
		assertEquals("Technology", ((TextView) pager.findViewById(R.id.titleTextView)).getText().toString());
		ListView today = dayList(pager);
		assertEquals(1, today.getCount());
		assertEquals("Lab", TestApp.text(today.getAdapter().getView(0, null, today), R.id.eventRowTitle));
	}

	@Test
	public void whatsOnNowListsTheRunningAndTheSoonStartingEvents() throws Exception {
		// e1 started 600 s ago and runs 50 more minutes, e2 starts in 1200 s, e3 starts in 7200 s,
		// and e4 started 7200 s ago and ended an hour later.
		TestApp.server("{\"Events\": [" + event("e1", "Running", NOW - 600, "Hall") + ","
				+ event("e2", "In twenty minutes", NOW + 1200, "Hall") + "," + event("e3", "In two hours", NOW + 7200, "Hall") + ","
				+ event("e4", "Over", NOW - 7200, "Hall") + "]}");
		Activity now = TestApp.tap(TestApp.start(), "What's On Now");
		ListView list = (ListView) now.findViewById(R.id.listView);
		// Only the running event and the one starting in twenty minutes are listed, in that order.
		assertEquals(2, list.getCount());
		assertEquals("Running", TestApp.text(list.getAdapter().getView(0, null, list), R.id.eventRowTitle));
		assertEquals("In twenty minutes", TestApp.text(list.getAdapter().getView(1, null, list), R.id.eventRowTitle));
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals(new Event("e2").getId(), Shadows.shadowOf(now).getNextStartedActivity().getLongExtra("ID", -1));
	}

	@Test
	public void whatsOnNowWithNothingOnShowsTheEmptyState() throws Exception {
		// The only event is a day away, so nothing is on now.
		TestApp.server("{\"Events\": [" + event("e1", "Tomorrow", NOW + DAY, "Hall") + "]}");
		Activity now = TestApp.tap(TestApp.start(), "What's On Now");
		assertEquals(View.VISIBLE, now.findViewById(R.id.emptyDetailsView).getVisibility());
		assertEquals(now.getString(R.string.WhatsOn_emptyMessage), TestApp.text(now.findViewById(R.id.emptyDetailsView), R.id.title_textView));
	}

	@Test
	public void searchFindsEventsByTitle() throws Exception {
		// Only one title contains "work".
		TestApp.server("{\"Events\": [" + event("e1", "Care workshop", NOW, "Hall") + "," + event("e2", "Keynote", NOW, "Hall") + "]}");
		Activity pager = openAgenda(TestApp.start());
		// The agenda's right bar button opens the event search.
		pager.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent intent = Shadows.shadowOf(pager).getNextStartedActivity();
		assertEquals(EventSearchActivity.class.getName(), intent.getComponent().getClassName());
		Activity search = TestApp.run(intent);
		final ListView list = (ListView) search.findViewById(R.id.listView);
		// nothing is listed before a text is typed
		assertEquals(0, list.getCount());
		((EditText) search.findViewById(R.id.searchEditText)).setText("WORK");
		// Results arrive after typing, not at once, so the count is polled.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		assertEquals("Care workshop", TestApp.text(list.getAdapter().getView(0, null, list), R.id.eventRowTitle));
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(new Event("e1").getId(), Shadows.shadowOf(search).getNextStartedActivity().getLongExtra("ID", -1));
	}

	/** An event row of the content, one hour long, on the day of start (epoch seconds). */
	static String event(String id, String title, long start, String location) {
		// Values are pasted in without escaping, so titles and locations must not contain quotes.
		// eventDate comes from start in DATE_FORMAT and endTime is start + 3600.
		return "{\"eventId\": \"" + id + "\", \"title\": \"" + title + "\", \"eventDate\": \""
				+ DateTimeExtensions.formatTime(start, DateTimeExtensions.DATE_FORMAT) + "\", \"startTime\": " + start
				+ ", \"endTime\": " + (start + 3600) + ", \"location\": \"" + location + "\"}";
	}

	/** Taps the Agenda icon and runs the day listing it hands on to. */
	private static Activity openAgenda(ApplicationStart home) throws Exception {
		Activity tab = TestApp.tap(home, "Agenda");
		// The Agenda tab finishes itself and only starts the listing, which the test then runs.
		assertTrue(tab.isFinishing());
		return TestApp.run(Shadows.shadowOf(tab).getNextStartedActivity());
	}

	/** The list of the pager's current page, once its loader has filled it. */
	private static ListView dayList(Activity pager) throws Exception {
		int day = ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and item
		// id, which by default is the position.
		Fragment page = ((FragmentActivity) pager).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + day);
		final ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// The adapter is only set once the page's loader delivers, so until then the list cannot
		// be read.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}
}
