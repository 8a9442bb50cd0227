/*
 * Runs the game screen under Robolectric against a local conference server seeded with one
 * attendee and two events. The tests check that the game's web pages load URLs taken from server
 * literal rows, and that the check-in form awards points, refuses repeats and bad codes, and needs
 * a login. openGame builds the server, adds the literals, starts the app, optionally logs in,
 * opens the game and moves the pager to the check-in page. checkIn only types and clicks, so each
 * test waits for the toast or server call itself. mServer is set by openGame and is read
 * afterwards for its base URL and recorded calls.
 */
package com.dralatix.conference.game;

import static com.dralatix.conference.contactExchange.ContactExchangeActivityTest.called;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentActivityTest {

	/** Ann (a1) plays; the keynote's check-in PIN is 4711. */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1}],"
			+ " \"Events\": [{\"eventId\": \"e1\", \"title\": \"Opening keynote\", \"checkinCode\": \"4711\", \"checkinPoints\": 10},"
			+ " {\"eventId\": \"e2\", \"title\": \"Workshop\"}]}";

	/**
	 * Replaced by every openGame call, so each test talks to its own server instance.
	 */
	private ConferenceServer mServer;

	@Test
	public void pagesAndCheckInComeFromTheServer() throws Exception {
		// Logged in, so the leaderboard URL below carries the attendee's name.
		Activity game = openGame(true);
		List<String> urls = loadedUrls(game);
		assertTrue(urls.contains(mServer.getBaseUrl() + "/game/instructions"));
		// The leaderboard page URL is the literal's URL with the logged-in attendee's first and
		// last name appended after a slash, so this only holds after openGame(true).
		assertTrue(urls.contains(mServer.getBaseUrl() + "/game/leaderboard/Ann Lee"));
		checkIn(game, "4711");
		// The toast carries the event title and its checkinPoints (10) from CONTENT; a total of 10
		// means the attendee had no points before this check-in.
		TestApp.waitForToast("You earned 10 points for Opening keynote. Your total is 10 points.");
		// After success the button is enabled again and the field cleared, so the next checkIn can
		// reuse the same form at once.
		assertTrue(game.findViewById(R.id.checkInButton).isEnabled());
		assertEquals("", ((TextView) game.findViewById(R.id.checkInEditText)).getText().toString());
		// the points are awarded once, and a wrong PIN gets the server's refusal
		checkIn(game, "4711");
		TestApp.waitForToast("You already have the points for Opening keynote.");
		checkIn(game, "0000");
		TestApp.waitForToast("This code is not valid. Please check it and try again.");
	}

	@Test
	public void checkInNeedsACodeAndALogin() throws Exception {
		Activity game = openGame(false);
		// An empty PIN is refused on the device: the toast is read at once with no wait, since no
		// server call is involved.
		checkIn(game, "");
		assertEquals("Please enter a PIN.", ShadowToast.getTextOfLatestToast());
		// logged out, the server refuses the check-in and the page is usable again
		checkIn(game, "4711");
		// The client still sends gameSubmit without a login; waiting for that call and then for
		// the re-enabled button shows the refusal path restores the form.
		TestApp.waitFor(called(mServer, "gameSubmit", 1));
		TestApp.waitFor(enabled(game.findViewById(R.id.checkInButton)));
	}

	/** The dashboard's game icon, after logging in as Ann through the Settings icon when asked. */
	private Activity openGame(boolean loggedIn) throws Exception {
		mServer = TestApp.server(CONTENT);
		// Each page name becomes a Literals row keyed "game" plus the name (gameInstruction,
		// gameLeaderboard); only Instruction gets the instructions URL, any other name gets the
		// leaderboard URL.
		for (String page : new String[] { "Instruction", "Leaderboard" }) {
			mServer.putRow("Literals", new JSONObject().put("literalId", page).put("literalKey", "game" + page)
					.put("AndroidStr", mServer.getBaseUrl() + (page.equals("Instruction") ? "/game/instructions" : "/game/leaderboard")));
		}
		ApplicationStart home = TestApp.start();
		if (loggedIn) {
			// Logs in through the screen opened by the Settings icon, using the email and pinId
			// that CONTENT gives a1.
			TestApp.login(TestApp.tap(home, "Settings"), "ann@example.org", "1234");
		}
		Activity game = TestApp.tap(home, "Game");
		((ViewPager) game.findViewById(R.id.pager)).setCurrentItem(2);
		// Runs pending main-looper tasks so the pager's switch to page index 2 and any view work
		// it posts finish before the tests touch the views.
		ShadowLooper.idleMainLooper();
		return game;
	}

	/**
	 * Collects the last URL loaded by the web view in each page currently attached to the pager.
	 * Pages without that web view return null from findViewById and are skipped. The list follows
	 * child order and holds one URL per page that has a web view.
	 */
	private List<String> loadedUrls(Activity game) {
		List<String> urls = new ArrayList<String>();
		ViewGroup pager = (ViewGroup) game.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView page = (WebView) pager.getChildAt(i).findViewById(R.id.qmWebViewWebView);
			if (page != null) {
				urls.add(Shadows.shadowOf(page).getLastLoadedUrl());
			}
		}
		return urls;
	}

	/**
	 * Sets the text directly and clicks without waiting; the result arrives through a toast or a
	 * server call that the caller waits for.
	 */
	private static void checkIn(Activity game, String pin) {
		((TextView) game.findViewById(R.id.checkInEditText)).setText(pin);
		game.findViewById(R.id.checkInButton).performClick();
	}

	/**
	 * Wraps View.isEnabled in a Callable so TestApp.waitFor can poll it until it returns true.
	 */
	private static Callable<Boolean> enabled(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.isEnabled();
			}
		};
	}
}
