/*
 * Tests sponsors, news articles and My Contacts, all reached from the dashboard against one served
 * data set. start keeps the ConferenceServer in mServer so a test can inspect recorded calls such
 * as markEvent. Listings are opened with TestApp.tap, and rows with TestApp.click, which returns
 * the activity that was started. Links opened in the browser are checked as ACTION_VIEW intents.
 * The contacts test first checks the empty My Contacts prompt, then logs in as a1 through the
 * LoginDetails type before saving a2.
 */
package com.dralatix.conference.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.search.SponsorSearchActivity;
import com.dralatix.conference.sponsor.details.SponsorDetailsActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Attendee;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SponsorsArticlesAndContactsTest {

	/**
	 * s2 (Silver, sponsorTypeOrder 2) comes before s1 (Gold, order 1) in the data, so the listing
	 * must reorder them to show s1 first. The articles are likewise listed with the later r2 on
	 * top. Only a2 has a title, which the export text checks.
	 */
	private static final String CONTENT = "{\"Sponsors\": ["
			+ "{\"sponsorId\": \"s2\", \"company\": \"Wellness Co\", \"sponsorType\": \"Silver\", \"sponsorTypeOrder\": 2},"
			+ "{\"sponsorId\": \"s1\", \"company\": \"Summit Bank\", \"sponsorType\": \"Gold\", \"sponsorTypeOrder\": 1, \"url\": \"http://bank.example.org\","
			+ " \"contactFirstName\": \"Lee\", \"contactLastName\": \"Chan\", \"contactTitle\": \"Director\", \"contactStreet\": \"2 Lake Ave\","
			+ " \"description\": \"<p>Proud sponsor. <a href='http://bank.example.org/about'>About</a></p>\"}],"
			+ " \"Articles\": [{\"articleId\": \"r1\", \"title\": \"Older news\", \"link\": \"http://news.example.org/old\", \"pubDate\": \"2014-04-20\"},"
			+ " {\"articleId\": \"r2\", \"title\": \"Summit opens\", \"link\": \"http://news.example.org/open\", \"pubDate\": \"2014-05-01\"}],"
			+ " \"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1},"
			+ " {\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"title\": \"Nurse\", \"email\": \"bo@example.org\", \"pinId\": \"5678\", \"publish\": 1}]}";

	private ConferenceServer mServer;

	@Test
	public void sponsorsUnderTheirTypesOpenTheirDetails() throws Exception {
		Activity sponsors = TestApp.tap(start(), "Sponsors");
		ListView list = TestApp.list(sponsors);
		assertEquals(2, list.getCount());
		assertEquals("Summit Bank", TestApp.text(list.getChildAt(0), R.id.sponsorRowCompanyName));
		// Each sponsor starts its own type section, so both rows show a header. The header text is
		// upper-cased before comparing, so the displayed case does not matter.
		assertEquals("GOLD", TestApp.text(list.getChildAt(0), R.id.headerTextView).toUpperCase());
		assertEquals("SILVER", TestApp.text(list.getChildAt(1), R.id.headerTextView).toUpperCase());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.headerTextView).getVisibility());
		Activity details = TestApp.click(sponsors, 0);
		assertEquals(SponsorDetailsActivity.class, details.getClass());
		assertEquals("Summit Bank", TestApp.text(details, R.id.sponsorDetailsCompanyName));
		assertEquals("Lee Chan", TestApp.text(details, R.id.sponsorDetailsContactName));
		assertEquals("Director", TestApp.text(details, R.id.sponsorDetailsContactTitle));
		assertEquals("2 Lake Ave", TestApp.text(details, R.id.sponsorDetailsAddress));
		WebView description = (WebView) details.findViewById(R.id.sponsorDetailsDescriptionWebView);
		assertTrue(Shadows.shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Proud sponsor."));
		// Simulates a tapped link inside the description; the WebViewClient must turn it into an
		// ACTION_VIEW intent for that URL.
		Shadows.shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://bank.example.org/about");
		Intent browser = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://bank.example.org/about", browser.getDataString());
	}

	@Test
	public void sponsorSearchFindsByName() throws Exception {
		Activity sponsors = TestApp.tap(start(), "Sponsors");
		sponsors.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent started = Shadows.shadowOf(sponsors).getNextStartedActivity();
		assertEquals(SponsorSearchActivity.class.getName(), started.getComponent().getClassName());
		final Activity search = TestApp.run(started);
		((EditText) search.findViewById(R.id.searchEditText)).setText("well");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter can still be null before the first result arrives, so null is
				// checked before the count.
				return TestApp.list(search).getAdapter() != null && TestApp.list(search).getAdapter().getCount() == 1;
			}
		});
		assertEquals("Wellness Co", TestApp.text(TestApp.list(search).getChildAt(0), R.id.sponsorRowCompanyName));
		assertEquals("Wellness Co", TestApp.text(TestApp.click(search, 0), R.id.sponsorDetailsCompanyName));
	}

	@Test
	public void articlesShowTheirDateAndOpenTheirLink() throws Exception {
		Activity articles = TestApp.tap(start(), "News");
		ListView list = TestApp.list(articles);
		assertEquals("Summit opens", TestApp.text(list.getChildAt(0), R.id.listSubtitleRowTitle));
		// The subtitle shows pubDate reformatted as month name, day and year.
		assertEquals("May 1, 2014", TestApp.text(list.getChildAt(0), R.id.listSubtitleRowSubtitle));
		assertEquals("Apr 20, 2014", TestApp.text(list.getChildAt(1), R.id.listSubtitleRowSubtitle));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent browser = Shadows.shadowOf(articles).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example.org/open", browser.getDataString());
		// Opening the link also records a markEvent call whose params contain "ArticleWebSite"
		// followed by r2. The call is recorded asynchronously, so it is polled.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (JSONObject call : mServer.getCalls("markEvent")) {
					if (call.getJSONArray("params").toString().contains("\"ArticleWebSite\",\"r2\"")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void myContactsListTheAttendeesSavedAndExportThem() throws Exception {
		ApplicationStart home = start();
		// Before login, My Contacts shows its create prompt.
		assertEquals("Create your personal My Contacts", TestApp.text(TestApp.tap(home, "My Contacts"), R.id.title_textView));
		logIn(home);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", new Attendee("a2").getId());
		// a2's details are opened directly through the AttendeeDetails type, with the local row id
		// under "ID".
		home.launchDetailsActivity(bundle, "AttendeeDetails");
		Activity bo = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		bo.findViewById(R.id.centerMiddleBarButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Activity contacts = TestApp.tap(home, "My Contacts");
		assertEquals(1, TestApp.list(contacts).getCount());
		contacts.findViewById(R.id.rightMiddleBarButton).performClick();
		// Exporting wraps the mail intent in EXTRA_INTENT, and its EXTRA_TEXT lists each contact's
		// name and title on separate lines.
		Intent mail = Shadows.shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Name: Bo Park\nTitle: Nurse"));
		assertEquals(AttendeeDetailsFragmentActivity.class, TestApp.click(contacts, 0).getClass());
	}

	private ApplicationStart start() throws Exception {
		mServer = TestApp.server(CONTENT);
		return TestApp.start();
	}

	/** Logs in as a1 on the login screen, as the app opens it. */
	private static void logIn(ApplicationStart home) throws Exception {
		// Starts LoginDetails for a result with request code 1, then runs the started login screen
		// and signs in as a1.
		home.launchDetailsActivityForResult(home, new Bundle(), "LoginDetails", 1);
		TestApp.login(TestApp.run(Shadows.shadowOf(home).getNextStartedActivity()), "ann@example.org", "1234");
	}
}
