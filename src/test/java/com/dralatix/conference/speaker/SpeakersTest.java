/*
 * Tests the speakers listing, speaker details and speaker search against a small served data set.
 * openSpeakers starts the app and taps Speakers, which opens a screen that finishes itself and
 * starts SpeakersActivity; every test begins from that listing. Details are reached by clicking
 * rows and running the intent each click started. Their fields are read from text views, from the
 * last data loaded into the description WebView and from the photo's source resource. Search
 * results arrive asynchronously, so waitForResults polls both the count and the empty view.
 */
package com.dralatix.conference.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.details.EventDetailsTabActivity;
import com.dralatix.conference.search.SpeakerSearchActivity;
import com.dralatix.conference.speaker.details.SpeakerDetailsActivity;
import com.dralatix.quickstart.model.Speaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

	/**
	 * s1 has an email, an HTML description and one linked event, e1 via es1. s2 has an empty
	 * description, and s3 has neither email nor description. The last names begin A, B, B, which
	 * gives the section headers asserted below.
	 */
	private static final String CONTENT = "{\"Speakers\": ["
			+ "{\"speakerId\": \"s1\", \"firstName\": \"Maria\", \"lastName\": \"Alvarez\", \"title\": \"CMO\", \"company\": \"Northwind\","
			+ " \"email\": \"maria@example.org\", \"description\": \"<p>Leads quality.</p>\", \"category\": \"Keynote\"},"
			+ "{\"speakerId\": \"s2\", \"firstName\": \"Tom\", \"lastName\": \"Baker\", \"title\": \"Director\", \"company\": \"Contoso\","
			+ " \"email\": \"tom@example.org\", \"description\": \"\", \"category\": \"Panel\"},"
			+ "{\"speakerId\": \"s3\", \"firstName\": \"Ana\", \"lastName\": \"Becker\", \"title\": \"Analyst\", \"company\": \"Fabrikam\","
			+ " \"category\": \"Panel\"}],"
			+ " \"Events\": [{\"eventId\": \"e1\", \"title\": \"Opening keynote\", \"eventDate\": \"2014-05-05\", \"startTime\": 1399280400,"
			+ " \"endTime\": 1399284000, \"location\": \"Main hall\"}],"
			+ " \"EventSpeakerLinks\": [{\"eventSpeakerLinkId\": \"es1\", \"eventId\": \"e1\", \"speakerId\": \"s1\"}]}";

	@Test
	public void speakerListUnderInitialsOpensTheSpeakerAndHisEvents() throws Exception {
		Activity speakers = openSpeakers(CONTENT);
		ListView list = (ListView) speakers.findViewById(R.id.listView);
		assertEquals(3, list.getCount());
		// Rows 0 and 1 each start a new initial and show its letter. Row 2 shares B with row 1, so
		// its header container must be gone.
		assertRow(list, 0, "A", "Maria Alvarez");
		assertRow(list, 1, "B", "Tom Baker");
		assertRow(list, 2, null, "Ana Becker");

		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent started = Shadows.shadowOf(speakers).getNextStartedActivity();
		assertEquals(SpeakerDetailsActivity.class.getName(), started.getComponent().getClassName());
		Activity details = TestApp.run(started);
		assertEquals("Maria Alvarez", TestApp.text(details, R.id.speakerDetailsName));
		assertEquals("CMO", TestApp.text(details, R.id.speakerDetailsTitle));
		assertEquals("Northwind", TestApp.text(details, R.id.speakerDetailsCompany));
		assertEquals("maria@example.org", TestApp.text(details, R.id.speakerDetailsEmail));
		// The description is HTML, so only containment is checked, not equality.
		assertTrue(bio(details).contains("Leads quality."));

		// the speaker's events follow the speaker's header row
		ListView events = (ListView) details.findViewById(R.id.listView);
		// Position 0 is the speaker's header row and position 1 is e1, the only event linked to
		// s1.
		assertEquals(2, events.getCount());
		View eventRow = events.getAdapter().getView(1, null, events);
		assertEquals("Opening keynote", ((TextView) eventRow.findViewById(R.id.eventRowTitle)).getText().toString());
		events.performItemClick(eventRow, 1, events.getItemIdAtPosition(1));
		started = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(EventDetailsTabActivity.class.getName(), started.getComponent().getClassName());
		// The event details must receive the event row's adapter id under "ID".
		assertEquals(events.getItemIdAtPosition(1), started.getLongExtra("ID", -1));
	}

	/** Without a biography or a photo the screen says so and shows the default image. */
	@Test
	public void speakerWithoutBiographyPhotoOrEvents() throws Exception {
		Activity speakers = openSpeakers(CONTENT);
		ListView list = (ListView) speakers.findViewById(R.id.listView);
		// Position 1 is s2, whose description is an empty string.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Activity details = TestApp.run(Shadows.shadowOf(speakers).getNextStartedActivity());
		assertEquals("Tom Baker", TestApp.text(details, R.id.speakerDetailsName));
		// An empty description loads the NoBio string in place of a biography.
		assertEquals(details.getString(R.string.speakerDetails_NoBio), bio(details));
		ImageView photo = (ImageView) details.findViewById(R.id.speakerDetailsImage);
		// With no photo, the image's drawable must come from the default speaker resource.
		assertEquals(R.drawable.image_speaker_default, Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, details.findViewById(R.id.headerTextView).getVisibility());
		// With no linked events, the list keeps only the header row at position 0.
		assertEquals(1, ((ListView) details.findViewById(R.id.listView)).getCount());
	}

	/** The search key opens the speaker search: by name, then by company; a row opens the speaker. */
	@Test
	public void searchFindsSpeakersByNameOrCompany() throws Exception {
		Activity speakers = openSpeakers(CONTENT);
		// The search key alone starts the speaker search; no button is involved.
		speakers.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent started = Shadows.shadowOf(speakers).getNextStartedActivity();
		assertEquals(SpeakerSearchActivity.class.getName(), started.getComponent().getClassName());
		Activity search = TestApp.run(started);
		ListView results = (ListView) search.findViewById(R.id.listView);
		TextView box = (TextView) search.findViewById(R.id.searchEditText);

		box.setText("bake");
		// Under the default name scope "bake" matches only s2.
		waitForResults(search, 1);
		assertEquals("Tom Baker", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.speakerRowName)).getText().toString());
		// "fabrikam" appears only as s3's company, so a name search finds nothing and the empty
		// view must show.
		box.setText("fabrikam");
		waitForResults(search, 0);

		search.findViewById(R.id.scopeButton).performClick();
		// The scope list is taken from the application's latest popup window. Child 1 is the scope
		// under which the company text then matches.
		ViewGroup scopes = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		scopes.getChildAt(1).performClick();
		// The same text is set again so that the search runs under the newly chosen scope.
		box.setText("fabrikam");
		waitForResults(search, 1);
		results.performItemClick(null, 0, results.getItemIdAtPosition(0));
		started = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(SpeakerDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The "ID" extra is a Speaker row id; loading that Speaker and reading lastName ties the
		// intent to s3.
		assertEquals("Becker", new Speaker(started.getLongExtra("ID", -1)).getString("lastName"));
	}

	/** Starts the app, taps Speakers and follows its hand-on to the speaker listing. */
	private static Activity openSpeakers(String content) throws Exception {
		TestApp.server(content);
		Activity redirect = TestApp.tap(TestApp.start(), "Speakers");
		// The screen that Speakers opens must finish itself and hand on to SpeakersActivity; any
		// change to that hand-off fails here.
		assertTrue(redirect.isFinishing());
		Intent listing = Shadows.shadowOf(redirect).getNextStartedActivity();
		assertEquals(SpeakersActivity.class.getName(), listing.getComponent().getClassName());
		Activity speakers = TestApp.run(listing);
		assertEquals("All Speakers", TestApp.text(speakers, R.id.titleTextView));
		return speakers;
	}

	/** The row's name, with the section header above it (null: none). */
	private static void assertRow(ListView list, int position, String header, String name) {
		View row = list.getAdapter().getView(position, null, list);
		TextView headerView = (TextView) row.findViewById(R.id.headerTextView);
		// Visibility is checked on the header view's parent, which is the container that hides.
		// The text is compared only when a header is expected.
		assertEquals(header == null ? View.GONE : View.VISIBLE, ((View) headerView.getParent()).getVisibility());
		if (header != null) {
			assertEquals(header, headerView.getText().toString());
		}
		assertEquals(name, ((TextView) row.findViewById(R.id.speakerRowName)).getText().toString());
	}

	/** Waits for the count of results, and for the no-results text exactly when there are none. */
	private static void waitForResults(final Activity search, final int count) throws Exception {
		final ListView results = (ListView) search.findViewById(R.id.listView);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean empty = search.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
				// Both conditions must hold: the count matches, and the empty view is visible
				// exactly when count is 0. For example, a count of 1 with the empty text still
				// showing keeps the wait going.
				return results.getAdapter().getCount() == count && empty == (count == 0);
			}
		});
	}

	private static String bio(Activity details) {
		// Reads the data argument of the last loadDataWithBaseURL call on the description WebView.
		return Shadows.shadowOf((WebView) details.findViewById(R.id.descriptionWebView)).getLastLoadDataWithBaseURL().data;
	}
}
