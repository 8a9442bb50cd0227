/*
 * Drives the search screens end to end under Robolectric. Each test serves a fixed JSON data set
 * through TestApp, starts the app, opens the Attendees listing and taps a header button to start a
 * search activity. It then types into the search box and checks the rows and the detail intent
 * that a row click starts. The search result arrives asynchronously, so type polls the adapter
 * count before any row is read. Scope changes go through the QuickAction popup, whose item
 * container is read by reflection. The only shared state is mAttendees, which each call to open
 * overwrites.
 */
package com.dralatix.conference.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickaction.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The data holds two published attendees, one speaker, two events and one exhibitor. Each
	 * query below is picked to match exactly none or one of them, so the expected row counts
	 * follow from this data alone.
	 */
	private static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"company\": \"Northwind\", \"publish\": 1, \"sortOrder\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"company\": \"Contoso\", \"publish\": 1, \"sortOrder\": 2}],"
			+ " \"Speakers\": [{\"speakerId\": \"s1\", \"firstName\": \"Dana\", \"lastName\": \"Wu\", \"company\": \"Fabrikam\"}],"
			+ " \"Events\": [{\"eventId\": \"e1\", \"title\": \"Opening keynote\", \"eventDate\": \"2014-05-05\", \"startTime\": 1399280400,"
			+ " \"endTime\": 1399284000, \"sortOrder\": 1},"
			+ "{\"eventId\": \"e2\", \"title\": \"Closing panel\", \"eventDate\": \"2014-05-06\", \"startTime\": 1399370400,"
			+ " \"endTime\": 1399374000, \"sortOrder\": 2}],"
			+ " \"Exhibitors\": [{\"exhibitorId\": \"x1\", \"company\": \"Acme Health\", \"boothNumber\": \"101\"}]}";

	/**
	 * The Attendees listing that started the search; open sets it and reads the started intent
	 * from its shadow.
	 */
	private Activity mAttendees;

	@Test
	public void attendeeSearchByNameAndCompanyOpensTheAttendeeOrShowsNoMatch() throws Exception {
		// On the Attendees screen, rightMiddleBarButton starts the attendee-only search; the other
		// tests use rightBarButton for the universal one.
		SearchActivity search = open(R.id.rightMiddleBarButton, AttendeeSearchActivity.class);
		ListView list = search.mSearchListView;
		// "nobody" matches no record, so the wait is for an empty adapter, after which the empty
		// text must be visible.
		type(search, "nobody", 0);
		assertEquals(View.VISIBLE, search.mEmptyTextView.getVisibility());
		assertEquals("No Results Found.", search.mEmptyTextView.getText().toString());
		// Under the default scope "park" matches only a2's last name; the lower-case query also
		// shows that case is ignored.
		type(search, "park", 1);
		assertEquals("Bo Park", text(list, R.id.attendeeRowName));

		// Under Company scope "north" matches only a1's company, which a name search would not
		// find.
		scope(search, "Company");
		type(search, "north", 1);
		assertEquals("Ann Lee", text(list, R.id.attendeeRowName));
		// The click passes row 0's adapter id, and the started intent must carry that same id
		// under "ID".
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent details = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals("AttendeeDetails", details.getStringExtra(QMCommon.DETAIL_KEY));
		assertEquals(list.getAdapter().getItemId(0), details.getLongExtra("ID", -1));
	}

	@Test
	public void universalSearchFindsEventsSpeakersAndAttendees() throws Exception {
		SearchActivity search = open(R.id.rightBarButton, UniversalSearchActivity.class);
		ListView list = search.mSearchListView;
		// "keynote" matches only e1's title, and the universal search starts in its events scope,
		// so the one row opens EventDetails.
		type(search, "keynote", 1);
		assertEquals("EventDetails", click(search, list));

		scope(search, "Speakers");
		// the chosen scope's rows replace the events at once
		assertSame(((UniversalSearchActivity) search).speakerRowAdapter, list.getAdapter());
		// "wu" matches the single speaker's last name.
		type(search, "wu", 1);
		assertEquals("SpeakerDetails", click(search, list));

		scope(search, "Attendees");
		// In Attendees scope "lee" matches only a1.
		type(search, "lee", 1);
		assertEquals("Ann Lee", text(list, R.id.attendeeRowName));
		assertEquals("AttendeeDetails", click(search, list));
	}

	@Test
	public void universalScopesFollowTheDashboard() throws Exception {
		SearchActivity search = open(R.id.rightBarButton, UniversalSearchActivity.class);
		// Clicking the scope button fills currentQuickActionBar, which items then reads.
		search.mSearchScopeButton.performClick();
		// Events, Speakers, Attendees, Sponsors and Exhibitors (the Exhibitors icon's listing)
		ViewGroup items = items(search.currentQuickActionBar);
		// Index 4 is the last of the five scopes, so the title check also fixes their order.
		assertEquals(5, items.getChildCount());
		assertEquals("Exhibitors", ((TextView) items.getChildAt(4).findViewById(R.id.title)).getText().toString());
		items.getChildAt(4).performClick();
		// "acme" matches only x1's company.
		type(search, "acme", 1);
		assertEquals("ExhibitorDetails", click(search, search.mSearchListView));
	}

	/** Starts the app, opens Attendees and taps the header button that opens the search screen. */
	private SearchActivity open(int button, Class<?> type) throws Exception {
		// The data must be served before the app starts so that the app loads this set.
		TestApp.server(CONTENT);
		mAttendees = TestApp.tap(TestApp.start(), "Attendees");
		mAttendees.findViewById(button).performClick();
		Intent intent = Shadows.shadowOf(mAttendees).getNextStartedActivity();
		// The class is checked before the intent is run; the cast on the return relies on it being
		// a SearchActivity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (SearchActivity) TestApp.run(intent);
	}

	/** Types the text and waits until the list holds the expected number of rows. */
	private static void type(SearchActivity search, String text, final int rows) throws Exception {
		// Setting the text triggers the search, but the adapter is not updated in this same step,
		// so the count is polled.
		search.mSearchEditText.setText(text);
		final ListView list = search.mSearchListView;
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
		// Drains work still queued on the main looper after the count matches, so later checks of
		// views such as the empty text see it applied.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the scope popup and clicks the item whose title view equals title. If no item has that
	 * title it throws AssertionError instead of silently leaving the scope unchanged.
	 */
	private static void scope(SearchActivity search, String title) throws Exception {
		search.mSearchScopeButton.performClick();
		ViewGroup items = items(search.currentQuickActionBar);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no scope " + title);
	}

	/**
	 * The private field mTrack is read by reflection; if that field is renamed, every scope step
	 * fails with NoSuchFieldException.
	 */
	private static ViewGroup items(QuickAction quickAction) throws Exception {
		Field track = QuickAction.class.getDeclaredField("mTrack");
		track.setAccessible(true);
		return (ViewGroup) track.get(quickAction);
	}

	/** Taps the first row and returns the detail type it opened. */
	private static String click(Activity search, ListView list) {
		// The view argument is null; only the position and the adapter id are passed.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		return Shadows.shadowOf(search).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY);
	}

	private static String text(ListView list, int id) {
		// Row 0 is inflated fresh from the adapter, so this works even before the list has laid
		// out any children.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}
}
