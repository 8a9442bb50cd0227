/*
 * Wraps twitter4j for one activity. Each public action becomes a TwitterCall, which runAsUser
 * either runs on a new thread with the stored user token or defers behind the xAuth login dialog;
 * that dialog stores the token and then makes the pending call. The only shared state is the
 * access token pair in shared preferences, which getUserTwitter reads fresh on each call. Every
 * result is posted to the main looper through mUiHandler. Each Twitter instance is built anew from
 * getConfiguration, so the base URL property is read on every call.
 */
package com.dralatix.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter for one screen: the hashtag feed, and retweet, favorite, follow and tweet in the user's
 * name. The user logs in with screen name and password (xAuth) the first time an action needs it;
 * the access token is kept in the preferences until logout. The feed needs no login (it then uses
 * the application's own token). Every call runs off the UI thread; the listeners are called on the
 * UI thread.
 * <p>
 * The Twitter API is reached at the base URL in the system property {@value #BASE_URL_PROPERTY}
 * (default https://api.twitter.com/): REST at base + "1.1/", tokens at base + "oauth/..." and
 * base + "oauth2/token". A local stand-in can be pointed to that way.
 */
public class TwitterHelper {

	private static final String TAG = TwitterHelper.class.getSimpleName();

	public static final String BASE_URL_PROPERTY = "conference.twitterBaseUrl";
	private static final String DEFAULT_BASE_URL = "https://api.twitter.com/";

	/**
	 * Stored without any event database prefix, so one Twitter login serves the whole
	 * installation.
	 */
	private static final String PREF_ACCESS_TOKEN = "twitterAccessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";

	/**
	 * Results of the actions, login and logout.
	 */
	public static interface OnTweetListener {
		public void onTweetFinished();

		public void onTweetFailed(TwitterException error);

		public void onReturnWithUserImageUrl(String url);

		public void onLogout();
	}

	/**
	 * Results of a feed search.
	 */
	public static interface OnFeedListener {
		public void onFeedLoaded(List<Status> tweets);

		public void onFeedFailed(TwitterException error);
	}

	/** One call to the Twitter API. */
	private static interface TwitterCall {
		public void call(Twitter twitter) throws TwitterException;
	}

	private final FragmentActivity mActivity;
	/**
	 * Bound to the main looper so listeners run on the UI thread, whichever worker thread posts.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private TwitterHelper(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * A helper for this screen.
	 */
	public static TwitterHelper getInstance(FragmentActivity activity) {
		// Returns a new helper on every call. No state besides the activity is kept, so instances
		// are interchangeable.
		return new TwitterHelper(activity);
	}

	public static boolean isLoggedIn() {
		// Only the token is checked; login writes it together with the secret, and logout removes
		// both.
		return !TextUtils.isEmpty(QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, PREF_ACCESS_TOKEN));
	}

	public void retweet(final long statusId, OnTweetListener listener) {
		runAsUser(new TwitterCall() {
			@Override
			public void call(Twitter twitter) throws TwitterException {
				twitter.retweetStatus(statusId);
			}
		}, listener);
	}

	public void favorite(final long statusId, OnTweetListener listener) {
		runAsUser(new TwitterCall() {
			@Override
			public void call(Twitter twitter) throws TwitterException {
				twitter.createFavorite(statusId);
			}
		}, listener);
	}

	public void follow(final long userId, OnTweetListener listener) {
		runAsUser(new TwitterCall() {
			@Override
			public void call(Twitter twitter) throws TwitterException {
				twitter.createFriendship(userId);
			}
		}, listener);
	}

	public void tweet(final String text, OnTweetListener listener) {
		runAsUser(new TwitterCall() {
			@Override
			public void call(Twitter twitter) throws TwitterException {
				twitter.updateStatus(text);
			}
		}, listener);
	}

	/**
	 * Opens the tweet composer (TwitterPostFragment) over the screen, starting with the text given
	 * (e.g. "@someone"). The screen implements TwitterPostFragment.TwitterPostListener and pops the
	 * composer off the back stack once the tweet is sent.
	 */
	public void showPostDialog(String prefill) {
		String tag = TwitterPostFragment.class.getSimpleName();
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(tag);
		TwitterPostFragment.newInstance(prefill).show(ft, tag);
	}

	/**
	 * The latest tweets matching the query (e.g. "#conference OR #summit").
	 */
	public void searchTweets(final String query, final OnFeedListener listener) {
		// Each search starts its own thread, so two quick refreshes may deliver their results in
		// either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Twitter twitter;
					// A logged-in user searches with their own token. Otherwise, every search
					// fetches an application-only bearer token with the consumer key and secret.
					if (isLoggedIn()) {
						twitter = getUserTwitter();
					} else {
						twitter = new TwitterFactory(getConfiguration().setApplicationOnlyAuthEnabled(true).build()).getInstance();
						twitter.getOAuth2Token();
					}
					// Makes one search request and delivers its tweets as returned.
					final List<Status> tweets = twitter.search(new Query(query)).getTweets();
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFeedLoaded(tweets);
						}
					});
				} catch (final TwitterException e) {
					// Only TwitterException is caught; the listener then hears onFeedFailed on the
					// UI thread.
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFeedFailed(e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Asks for screen name and password; the listener hears onTweetFinished once logged in.
	 */
	public void login(OnTweetListener listener) {
		showLoginDialog(null, listener);
	}

	public void logout(OnTweetListener listener) {
		// Removes the stored token pair locally only. Nothing is sent to Twitter, and onLogout is
		// called on the calling thread.
		QMSharedPreferenceUtility.removeKey(Globals.context, PREF_ACCESS_TOKEN);
		QMSharedPreferenceUtility.removeKey(Globals.context, PREF_ACCESS_TOKEN_SECRET);
		listener.onLogout();
	}

	/**
	 * Runs the call with the user's token, asking the user to log in first when there is none.
	 */
	private void runAsUser(final TwitterCall call, final OnTweetListener listener) {
		// Without a token, the call waits behind the dialog; showLoginDialog runs it once the
		// login succeeds.
		if (!isLoggedIn()) {
			showLoginDialog(call, listener);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					call.call(getUserTwitter());
					// onTweetFinished is posted only after the call returned without an exception.
					notifyFinished(listener);
				} catch (TwitterException e) {
					notifyFailed(listener, e);
				}
			}
		}).start();
	}

	/**
	 * Login dialog (layout twitter_login_dialog_view); after the login the pending call, if any,
	 * is made.
	 */
	private void showLoginDialog(final TwitterCall pendingCall, final OnTweetListener listener) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.twitter_login_dialog_view, null);
		final EditText userName = (EditText) view.findViewById(R.id.twitterUsername);
		final EditText password = (EditText) view.findViewById(R.id.twitterPwd);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.login_progress);
		progress.setVisibility(View.GONE);

		// Cancel just closes the dialog, and the listener then hears nothing at all.
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.twitterLoginTitle))
				.setView(view).setPositiveButton("Login", null).setNegativeButton("Cancel", null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Set here so that the dialog stays open while the login runs.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name is trimmed, but the password is kept exactly as typed, spaces
						// included.
						final String name = userName.getText().toString().trim();
						final String pwd = password.getText().toString();
						if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
							ActivityUtility.showShortToastMessage(mActivity, "Please enter your Twitter user name and password.");
							return;
						}
						progress.setVisibility(View.VISIBLE);
						// Disabling the button prevents a second login thread while one is
						// running; it is enabled again only on failure.
						v.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								AccessToken token;
								try {
									// xAuth exchange: the screen name and password go to the
									// access token URL built by getConfiguration.
									token = new TwitterFactory(getConfiguration().build()).getInstance().getOAuthAccessToken(name, pwd);
								} catch (TwitterException e) {
									// The dialog stays open for another try.
									mUiHandler.post(new Runnable() {
										@Override
										public void run() {
											progress.setVisibility(View.GONE);
											dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
											ActivityUtility.showShortToastMessage(mActivity, "Twitter login failed.");
										}
									});
									return;
								}
								// Written before the pending call so that getUserTwitter below
								// picks up the new token.
								QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, PREF_ACCESS_TOKEN, token.getToken());
								QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, PREF_ACCESS_TOKEN_SECRET,
										token.getTokenSecret());
								mUiHandler.post(new Runnable() {
									@Override
									public void run() {
										// The dialog closes as soon as the token is stored, while
										// the pending call may still be running.
										dialog.dismiss();
									}
								});
								try {
									// A plain login has no pending call, so the listener hears
									// onTweetFinished straight away. If a pending call fails, the
									// listener hears onTweetFailed, but the login itself stays
									// stored.
									if (pendingCall != null) {
										pendingCall.call(getUserTwitter());
									}
									notifyFinished(listener);
								} catch (TwitterException e) {
									notifyFailed(listener, e);
								}
							}
						}).start();
					}
				});
			}
		});
		dialog.show();
	}

	private void notifyFinished(final OnTweetListener listener) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onTweetFinished();
			}
		});
	}

	private void notifyFailed(final OnTweetListener listener, final TwitterException e) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onTweetFailed(e);
			}
		});
	}

	private Twitter getUserTwitter() {
		// Reads both preferences each time, so a token stored through another helper instance is
		// used at once.
		return new TwitterFactory(getConfiguration()
				.setOAuthAccessToken(QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, PREF_ACCESS_TOKEN))
				.setOAuthAccessTokenSecret(QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, PREF_ACCESS_TOKEN_SECRET))
				.build()).getInstance();
	}

	/**
	 * The app's consumer key and secret (application.xml), and the API addresses under the base URL.
	 */
	private static ConfigurationBuilder getConfiguration() {
		// The property may be given with or without a trailing slash. A value ending in ":8080"
		// becomes ":8080/", and REST calls go to ":8080/1.1/".
		String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		if (!base.endsWith("/")) {
			base += "/";
		}
		// A fresh builder each time, because callers add their own token or auth mode before
		// build.
		return new ConfigurationBuilder()
				.setOAuthConsumerKey(Globals.SETTINGS.TWITTER_CON_KEY)
				.setOAuthConsumerSecret(Globals.SETTINGS.TWITTER_CON_SECRET)
				.setRestBaseURL(base + "1.1/")
				.setOAuthRequestTokenURL(base + "oauth/request_token")
				.setOAuthAuthorizationURL(base + "oauth/authorize")
				.setOAuthAccessTokenURL(base + "oauth/access_token")
				.setOAuthAuthenticationURL(base + "oauth/authenticate")
				.setOAuth2TokenURL(base + "oauth2/token")
				.setOAuth2InvalidateTokenURL(base + "oauth2/invalidate_token");
	}
}
