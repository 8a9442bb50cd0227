/*
 * Exercises the exhibitor screens against a ConferenceServer seeded with three exhibitors. The
 * tests cover category browsing, the details page and its analytics call, search by company and by
 * category, and the favourites list with its export and removal. Each test starts a fresh server
 * and app through start() and reaches screens by tapping home titles and clicking list rows with
 * TestApp. Dialog buttons, the search scope popup and the server's markEvent log are driven or
 * polled directly, because they lie outside the list helpers.
 */
package com.dralatix.conference.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsActivity;
import com.dralatix.conference.search.ExhibitorSearchActivity;
import com.dralatix.conference.search.SearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.utility.QMSharedPreferenceUtility;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/**
	 * x1 and x3 share the Technology category and x2 is alone in Pharmacy, so there are two
	 * categories and Technology lists two rows. Only x1 has an address, a contact and partner
	 * fields, which is why the details test opens it.
	 */
	private static final String CONTENT = "{\"Exhibitors\": ["
			+ "{\"exhibitorId\": \"x1\", \"company\": \"Acme Health\", \"category\": \"Technology\", \"boothNumber\": \"101\","
			+ " \"address\": \"1 Main St\", \"city\": \"Chicago\", \"state\": \"IL\", \"zipCode\": \"60601\", \"url\": \"http://acme.example.org\","
			+ " \"email\": \"info@acme.example.org\", \"mainContactFirstName\": \"Dana\", \"mainContactLastName\": \"Ruiz\","
			+ " \"mainContactTitle\": \"Sales lead\", \"NationalPartner\": \"National partner\", \"BusinessArea\": \"Provider tools\", \"sortOrder\": 2},"
			+ "{\"exhibitorId\": \"x2\", \"company\": \"Blue Pharmacy\", \"category\": \"Pharmacy\", \"boothNumber\": \"204\", \"sortOrder\": 1},"
			+ "{\"exhibitorId\": \"x3\", \"company\": \"CareLink\", \"category\": \"Technology\", \"boothNumber\": \"118\", \"sortOrder\": 1}]}";

	/**
	 * start() sets this, and waitForEvent reads its markEvent log.
	 */
	private ConferenceServer mServer;

	@Test
	public void categoriesOpenTheirExhibitorsAndTitlesComeFromTheirComponents() throws Exception {
		Activity top = open();
		ListView list = TestApp.list(top);
		assertEquals("All Exhibitors", TestApp.text(list.getChildAt(0), R.id.generic_text));
		// Row 2 of the top list is Categories, and the test clicks that row next.
		assertEquals("Categories", TestApp.text(list.getChildAt(2), R.id.generic_text));
		Activity categories = TestApp.click(top, 2);
		assertEquals("Exhibitor Categories", ((TextView) categories.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(2, TestApp.list(categories).getCount());
		// Pharmacy is at row 0, so Technology is at row 1, the row the next click opens.
		assertEquals("Pharmacy", TestApp.text(TestApp.list(categories).getChildAt(0), R.id.generic_text));
		Activity listing = TestApp.click(categories, 1);
		assertEquals("Technology", ((TextView) listing.findViewById(R.id.titleTextView)).getText().toString());
		ListView rows = TestApp.list(listing);
		assertEquals(2, rows.getCount());
		// x3 comes before x1 because its sortOrder is 1 against x1's 2, even though x1's company
		// name sorts first.
		assertEquals("CareLink", TestApp.text(rows.getChildAt(0), R.id.exhibitorTitleTextView));
		assertEquals("Booth number: 118", TestApp.text(rows.getChildAt(0), R.id.boothNumberTextView));
		assertEquals("Acme Health", TestApp.text(rows.getChildAt(1), R.id.exhibitorTitleTextView));
		assertEquals(ExhibitorDetailsActivity.class, TestApp.click(listing, 1).getClass());
		// The component's title is stored under exhibitorComponentTitle. The check on
		// eventComponentTitle makes sure the value did not end up under the event component's key
		// as well.
		assertEquals("Exhibitors", QMSharedPreferenceUtility.getStringSharedPreferences(top, "exhibitorComponentTitle", ""));
		assertFalse("Exhibitors".equals(QMSharedPreferenceUtility.getStringSharedPreferences(top, "eventComponentTitle", "")));
	}

	@Test
	public void detailsShowTheExhibitorAndItsLinksReportAnalytics() throws Exception {
		Activity details = acmeDetails();
		assertEquals("Acme Health", TestApp.text(details, R.id.exhibitorName));
		assertEquals("101", TestApp.text(details, R.id.boothNumber));
		// The address lines join with a newline, and the city is followed by a comma before the
		// state and zip.
		assertEquals("1 Main St\nChicago, IL 60601", TestApp.text(details, R.id.address));
		// A space sits between the last name and the newline that comes before the contact's
		// title.
		assertEquals("Dana Ruiz \nSales lead", TestApp.text(details, R.id.exhibitorContactNameAndTitle));
		assertEquals("National partner", TestApp.text(details, R.id.exdet_partner));
		assertEquals("Provider tools", TestApp.text(details, R.id.exdet_sponsorship));
		// The content has no license field for x1, so that row is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.exdet_license).getVisibility());
		details.findViewById(R.id.exhibitorWebsiteUrl).performClick();
		Intent browser = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://acme.example.org", browser.getDataString());
		// The website tap is reported to the server as a markEvent call naming the event and x1,
		// and it is awaited because it arrives separately from the tap.
		waitForEvent("ExhibitorWebSite", "x1");
	}

	@Test
	public void searchFindsByCompanyAndCategory() throws Exception {
		Activity listing = TestApp.click(open(), 0);
		// The search key starts a separate search screen instead of filtering this list.
		listing.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent started = Shadows.shadowOf(listing).getNextStartedActivity();
		assertEquals(ExhibitorSearchActivity.class.getName(), started.getComponent().getClassName());
		final Activity search = TestApp.run(started);
		((EditText) search.findViewById(R.id.searchEditText)).setText("blue");
		// The lowercase query matches the company with a capitalised name, so the match ignores
		// case.
		waitForRows(search, 1);
		assertEquals("Blue Pharmacy", TestApp.text(TestApp.list(search).getChildAt(0), R.id.exhibitorTitleTextView));
		search.findViewById(R.id.scopeButton).performClick();
		// The scope button opens a popup, and the looper is idled so that the popup exists before
		// searchScope reads it.
		ShadowLooper.idleMainLooper();
		searchScope(search, "Category");
		((EditText) search.findViewById(R.id.searchEditText)).setText("tech");
		// In Category scope, "tech" matches the two Technology exhibitors.
		waitForRows(search, 2);
		assertEquals(ExhibitorDetailsActivity.class, TestApp.click(search, 0).getClass());
	}

	@Test
	public void myExhibitorsAddListExportAndRemove() throws Exception {
		ApplicationStart home = start();
		Activity empty = TestApp.tap(home, "My Exhibitors");
		assertEquals("Create a list of favorite Exhibitors", TestApp.text(empty, R.id.title_textView));
		// The export button stays hidden while there are no favourites.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.rightMiddleBarButton).getVisibility());

		Activity details = details(TestApp.tap(home, "Exhibitors"));
		// The centre button on the details screen adds the exhibitor, and the dialog's positive
		// button confirms the add.
		details.findViewById(R.id.centerMiddleBarButton).performClick();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		Activity mine = TestApp.tap(home, "My Exhibitors");
		assertEquals(1, TestApp.list(mine).getCount());
		assertEquals("Acme Health", TestApp.text(TestApp.list(mine).getChildAt(0), R.id.exhibitorTitleTextView));
		mine.findViewById(R.id.rightMiddleBarButton).performClick();
		// The mail intent is wrapped inside the started intent's EXTRA_INTENT.
		Intent mail = Shadows.shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Company: Acme Health\nWebsite: http://acme.example.org"));
		assertEquals(ExhibitorDetailsActivity.class, TestApp.click(mine, 0).getClass());

		details = details(TestApp.tap(home, "Exhibitors"));
		// Pressing the same button again on the same exhibitor removes it, which leaves the list
		// empty.
		details.findViewById(R.id.centerMiddleBarButton).performClick();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, TestApp.list(TestApp.tap(home, "My Exhibitors")).getAdapter().getCount());
	}

	@Test
	public void myExhibitorsAsksALoggedOutUserToLogIn() throws Exception {
		ApplicationStart home = start();
		// Login is made required after the app has started. The confirmed add then leads to
		// LoginActivity, and nothing is saved.
		Globals.APPLICATION.LOGIN_TYPE_2 = NestedEvent.LOGIN_TYPE.required;
		Activity details = details(TestApp.tap(home, "Exhibitors"));
		details.findViewById(R.id.centerMiddleBarButton).performClick();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		Intent login = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, TestApp.list(TestApp.tap(home, "My Exhibitors")).getAdapter().getCount());
	}

	private ApplicationStart start() throws Exception {
		mServer = TestApp.server(CONTENT);
		return TestApp.start();
	}

	private Activity open() throws Exception {
		return TestApp.tap(start(), "Exhibitors");
	}

	/** All Exhibitors, then Acme Health. */
	private static Activity details(Activity top) throws Exception {
		// In All Exhibitors, x2 and x3 come first with sortOrder 1 and x1 comes last with
		// sortOrder 2, so x1 is at index 2 of the three.
		return TestApp.click(TestApp.click(top, 0), 2);
	}

	private Activity acmeDetails() throws Exception {
		return details(open());
	}

	/** Taps the entry of the open scope menu with that title. */
	private static void searchScope(Activity search, String title) throws Exception {
		// Reflection reaches the popup held by SearchActivity and the popup's root view, because
		// the popup is not part of the activity's view hierarchy.
		Field bar = SearchActivity.class.getDeclaredField("currentQuickActionBar");
		bar.setAccessible(true);
		Field root = QuickAction.class.getDeclaredField("mRootView");
		root.setAccessible(true);
		ViewGroup tracks = (ViewGroup) ((View) root.get(bar.get(search))).findViewById(R.id.tracks);
		// The entries are matched by their title text. The first match is clicked, and if nothing
		// matches an AssertionError naming the title is thrown.
		for (int i = 0; i < tracks.getChildCount(); i++) {
			if (title.equals(TestApp.text(tracks.getChildAt(i), R.id.title))) {
				tracks.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no scope " + title);
	}

	private static void clickLatestDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void waitForRows(final Activity screen, final int count) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait requires an exact count, so a search that matches too many rows keeps
				// the wait from ending.
				return TestApp.list(screen).getAdapter() != null && TestApp.list(screen).getAdapter().getCount() == count;
			}
		});
	}

	private void waitForEvent(final String event, final String param) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (JSONObject call : mServer.getCalls("markEvent")) {
					String params = call.getJSONArray("params").toString();
					// Both values are matched with their quotes, so x1 does not match inside a
					// longer id such as x10.
					if (params.contains("\"" + event + "\"") && params.contains("\"" + param + "\"")) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
