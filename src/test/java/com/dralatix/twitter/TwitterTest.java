/*
 * Drives the app's Twitter screens end to end. openFeed seeds a TwitterServer from JSON, points
 * TwitterHelper at it and starts the app against a conference server that knows one attendee and
 * awards 5 points for the twitter game action. It then signs in and follows the dashboard's
 * Twitter tap to the feed. Tests wait for the list to fill, open a tweet and press its buttons,
 * logging in through the Twitter dialog with logIn. Results are read back from TwitterServer and
 * from the toasts shown.
 */
package com.dralatix.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import twitterserver.TwitterServer;

import java.util.concurrent.Callable;

/**
 * The hashtag's feed and a tweet's actions, against the Twitter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/**
	 * Two users, with the passwords the login dialog is checked against, and three tweets. Only 9
	 * and 10 carry the hashtag, and 10 has the later time, so the feed lists Bo Park's tweet first
	 * and leaves 11 out.
	 */
	private static final String TWITTER = "{\"users\": [{\"id\": 1, \"name\": \"Ann Lee\", \"screen_name\": \"annlee\", \"password\": \"secret\"},"
			+ " {\"id\": 2, \"name\": \"Bo Park\", \"screen_name\": \"bopark\", \"password\": \"other\"}],"
			+ " \"tweets\": [{\"id\": 9, \"screen_name\": \"annlee\", \"text\": \"Doors open #Summit2014\", \"time\": 1399270000},"
			+ " {\"id\": 10, \"screen_name\": \"bopark\", \"text\": \"Keynote now #Summit2014\", \"time\": 1399280400},"
			+ " {\"id\": 11, \"screen_name\": \"bopark\", \"text\": \"Lunch elsewhere\"}]}";

	/**
	 * Set by openFeed; tests use it to stop the server and to read back tweets, favorites and
	 * follows.
	 */
	private TwitterServer mTwitter;
	private ConferenceServer mServer;

	@Test
	public void theFeedListsTheHashtagsTweetsAndATapOpensOne() throws Exception {
		final Activity feed = openFeed(TWITTER);
		final ListView list = (ListView) feed.findViewById(R.id.listView);
		waitForRows(list);
		// newest first
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is tweet 10, so tapping row 0 below opens Bo Park's tweet.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bo Park", ((TextView) row.findViewById(R.id.lefttext)).getText().toString());
		assertEquals("Keynote now #Summit2014", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());
		assertEquals("Doors open #Summit2014", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.bottomtext)).getText().toString());

		Activity details = openTweet(feed, list);
		assertEquals("@bopark", ((TextView) details.findViewById(R.id.twitterAcctUserNameTextView)).getText().toString());
		assertEquals("Keynote now #Summit2014", ((TextView) details.findViewById(R.id.twitterContentTextView)).getText().toString());
	}

	@Test
	public void withoutTweetsOrServiceTheFeedSaysSo() throws Exception {
		Activity empty = openFeed("{\"users\": [], \"tweets\": []}");
		waitForText((TextView) empty.findViewById(R.id.empty), empty.getString(R.string.Twitter_emptyTweetMessage));
		// Once the empty feed has been seen, the server is stopped; a new feed activity then fails
		// to load and must show the error text in the same empty view.
		mTwitter.stop();
		Activity failed = TestApp.run(new Intent(empty, TwitterMainFragmentActivity.class));
		waitForText((TextView) failed.findViewById(R.id.empty), "The tweets could not be loaded. Please try again later.");
	}

	/** The first action asks for a login; it then runs in the user's name, and later ones need no login. */
	@Test
	public void retweetAndFavoriteRunInTheUsersNameAfterTheLogin() throws Exception {
		Activity feed = openFeed(TWITTER);
		ListView list = (ListView) feed.findViewById(R.id.listView);
		waitForRows(list);
		Activity details = openTweet(feed, list);
		details.findViewById(R.id.twitterDetailsButtonRetweet).performClick();
		// Retweet is the first action, so it raises the login dialog; after the login the retweet
		// is sent as annlee.
		logIn("annlee", "secret");
		TestApp.waitForToast("Your retweet has been sent out.");
		// Index 0 holds the tweet just sent: the quoted tweet prefixed with RT @bopark:.
		assertEquals("RT @bopark: Keynote now #Summit2014", mTwitter.getTweets().get(0).getString("text"));
		assertEquals("annlee", mTwitter.getTweets().get(0).getJSONObject("user").getString("screen_name"));

		// No login this time, because the session from the retweet is kept; 10 is the opened
		// tweet's id and 2 its author's id.
		details.findViewById(R.id.twitterDetailsButtonFavorite).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mTwitter.getFavorites("annlee").contains(10L);
			}
		});
		details.findViewById(R.id.twitterFollowBtn).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mTwitter.getFollows("annlee").contains(2L);
			}
		});
	}

	@Test
	public void aReplyIsTweetedAndEarnsTheGamePoints() throws Exception {
		Activity feed = openFeed(TWITTER);
		ListView list = (ListView) feed.findViewById(R.id.listView);
		waitForRows(list);
		Activity details = openTweet(feed, list);
		details.findViewById(R.id.twitterDetailsButtonReply).performClick();
		// Idling the main looper lets the composer dialog show before it is read.
		ShadowLooper.idleMainLooper();
		Dialog composer = ShadowDialog.getLatestDialog();
		((EditText) composer.findViewById(R.id.twitterTweet)).append(" see you there");
		composer.findViewById(R.id.twitterTweetSend).performClick();
		logIn("annlee", "secret");
		// 5 is the twitter value in GameActions, and the total is 5 because this is the test's
		// only award.
		TestApp.waitForToast("You earned 5 points for twitter. Your total is 5 points.");
		assertTrue(ShadowToast.showedToast(details.getString(R.string.ALERT_TWITTER_SEND_SUCCESS)));
		String reply = mTwitter.getTweets().get(0).getString("text");
		assertTrue(reply, reply.startsWith("@bopark") && reply.contains("see you there #Summit2014"));
	}

	@Test
	public void aWrongLoginIsRefusedAndNothingIsSent() throws Exception {
		Activity feed = openFeed(TWITTER);
		ListView list = (ListView) feed.findViewById(R.id.listView);
		waitForRows(list);
		openTweet(feed, list).findViewById(R.id.twitterDetailsButtonRetweet).performClick();
		// The wrong password keeps the dialog open, leaves TwitterHelper logged out and sends
		// nothing: the server still holds only the three seeded tweets.
		AlertDialog dialog = logIn("annlee", "wrong");
		TestApp.waitForToast("Twitter login failed.");
		assertTrue(dialog.isShowing());
		assertFalse(TwitterHelper.isLoggedIn());
		assertEquals(3, mTwitter.getTweets().size());
	}

	/** Both stand-ins running, the app started, the Twitter icon tapped. */
	private Activity openFeed(String twitter) throws Exception {
		mTwitter = new TwitterServer(new JSONObject(twitter));
		mTwitter.start();
		// Set before the app starts, so TwitterHelper's requests go to this server.
		System.setProperty(TwitterHelper.BASE_URL_PROPERTY, mTwitter.getBaseUrl());
		mServer = TestApp.server("{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
				+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1}], \"GameActions\": {\"twitter\": 5}}");
		ApplicationStart home = TestApp.start();
		// signed in to the conference, as game points need
		TestApp.tapLoggedIn(home, "SpeakOut", "ann@example.org", "1234");
		Activity feedActivity = TestApp.tap(home, "Twitter");
		// The activity that the Twitter tap starts is already finishing after handing on;
		// TestApp.run brings up the feed from the intent it started.
		assertTrue(feedActivity.isFinishing());
		return TestApp.run(Shadows.shadowOf(feedActivity).getNextStartedActivity());
	}

	private static Activity openTweet(Activity feed, ListView list) throws Exception {
		// The item click records an intent on feed, and TestApp.run brings up the details from it.
		Shadows.shadowOf(list).performItemClick(0);
		return TestApp.run(Shadows.shadowOf(feed).getNextStartedActivity());
	}

	private static AlertDialog logIn(String name, String password) {
		// the dialog's button gets its listener when the dialog has been shown
		ShadowLooper.idleMainLooper();
		// The latest alert dialog is taken to be the login dialog, so no other alert may open
		// between the click and this call.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.twitterUsername)).setText(name);
		((EditText) dialog.findViewById(R.id.twitterPwd)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static void waitForRows(final ListView list) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter may still be null when the activity is up, hence both checks.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	private static void waitForText(final TextView view, final String text) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: the right text in a hidden view does not count.
				return text.equals(view.getText().toString()) && view.getVisibility() == View.VISIBLE;
			}
		});
	}
}
