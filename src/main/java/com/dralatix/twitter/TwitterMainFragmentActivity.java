/*
 * Shows the hashtag search results in a list and lets the user tweet, log in and log out.
 * bindContents builds the OR query from the settings and hands it to TwitterHelper.searchTweets.
 * Its UI-thread callback swaps in a new TweetAdapter or shows the empty message, and refresh
 * simply runs it again. Composing goes through TwitterHelper.showPostDialog, and
 * TwitterPostFragment calls back into postTweet. On success, postTweet closes the composer, awards
 * game points and reloads the feed.
 */
package com.dralatix.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * The conference's Twitter feed (layout twitter_main, rows twitter_row): the latest tweets with the
 * conference's hashtags (application.xml arguments of the generic element, else twitterHashCode). A
 * tap opens the tweet (TwitterDetailFragmentActivity with the Status as "tweetObj"); the right bar
 * button composes a tweet. The menu refreshes the feed and logs in or out of Twitter.
 */
public class TwitterMainFragmentActivity extends QMFragmentActivity implements TwitterPostFragment.TwitterPostListener {

	private static final String TAG = TwitterMainFragmentActivity.class.getSimpleName();

	/**
	 * Created in setupActivity; it holds this activity for the dialogs and the composer.
	 */
	private TwitterHelper mTwHelper;
	private ListView mListView;
	private TextView mEmptyTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_main);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTwHelper = TwitterHelper.getInstance(this);
		mListView = (ListView) findViewById(R.id.listView);
		mEmptyTextView = (TextView) findViewById(R.id.empty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TwitterMainFragmentActivity.this, TwitterDetailFragmentActivity.class);
				intent.putExtra("tweetObj", (Status) parent.getItemAtPosition(position));
				intent.putExtra("component_index", getComponentIndex());
				startActivity(intent);
			}
		});
	}

	/**
	 * Also after a restart, which sets the header buttons up again: the right button composes a
	 * tweet.
	 */
	@Override
	protected void setButtonHeader() {
		super.setButtonHeader();
		if (rightMiddleBarButton != null) {
			rightMiddleBarButton.setVisibility(View.VISIBLE);
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_compose);
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mEmptyTextView, QMDefaultStyleSheet.getListEmptyTextColor());
	}

	/**
	 * Loads the feed.
	 */
	@Override
	protected void bindContents() {
		// An empty query (no hashtags and no hash code configured) shows the empty message without
		// contacting Twitter.
		String query = getSearchQuery();
		if (TextUtils.isEmpty(query)) {
			showEmpty(getString(R.string.Twitter_emptyTweetMessage));
			return;
		}
		// Both callbacks hide the progress bar again, so every path that starts it also stops it.
		setLoadingProgressBarVisible(true);
		mTwHelper.searchTweets(query, new TwitterHelper.OnFeedListener() {
			@Override
			public void onFeedLoaded(List<Status> tweets) {
				setLoadingProgressBarVisible(false);
				// Every load replaces the adapter, even with an empty list, so old tweets never
				// remain behind the empty message.
				mListView.setAdapter(new TweetAdapter(TwitterMainFragmentActivity.this, tweets));
				if (tweets.isEmpty()) {
					showEmpty(getString(R.string.Twitter_emptyTweetMessage));
				} else {
					mListView.setVisibility(View.VISIBLE);
					TextUtility.setViewVisibility(mEmptyTextView, View.GONE);
				}
			}

			@Override
			public void onFeedFailed(TwitterException error) {
				setLoadingProgressBarVisible(false);
				// A failure shows a fixed message instead of the error text. The previous list is
				// hidden, not cleared.
				showEmpty("The tweets could not be loaded. Please try again later.");
			}
		});
	}

	@Override
	public void refresh() {
		bindContents();
	}

	private void showEmpty(String message) {
		mListView.setVisibility(View.GONE);
		TextUtility.setText(mEmptyTextView, message);
		TextUtility.setViewVisibility(mEmptyTextView, View.VISIBLE);
	}

	/**
	 * The hashtags joined with OR, e.g. "#summit OR #bcbs".
	 */
	private String getSearchQuery() {
		if (Globals.SETTINGS.TWITTER_hashTags.isEmpty()) {
			// When no hashtag list is configured, this is used unchanged as the whole query.
			return Globals.SETTINGS.TWITTER_HASH_CODE;
		}
		// Tags "#a" and "#b" give "#a OR #b". The tags are used as written, so any "#" must
		// already be in the setting.
		return TextUtils.join(" OR ", Globals.SETTINGS.TWITTER_hashTags);
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// Opens an empty composer; the tweet comes back through postTweet.
		mTwHelper.showPostDialog("");
	}

	@Override
	public void postTweet(String tweet) {
		// If no user is logged in, the helper first shows the login dialog and sends the tweet
		// after the login succeeds.
		mTwHelper.tweet(tweet, new TwitterAdapter() {
			@Override
			public void onTweetFinished() {
				// Pops the composer that showPostDialog put on the back stack, then awards the
				// tweet game point and reloads the feed so the new tweet can appear.
				getSupportFragmentManager().popBackStack();
				GameSubmitUtility.submitGamePoint(TwitterMainFragmentActivity.this, GameModule.GAME_ACTIVITY_ACTION_CODE.twitter.name(), "");
				ActivityUtility.showShortToastMessage(TwitterMainFragmentActivity.this, getString(R.string.ALERT_TWITTER_SEND_SUCCESS));
				refresh();
			}

			@Override
			public void onTweetFailed(TwitterException e) {
				// The composer stays open on failure, so the same text can be sent again.
				ActivityUtility.showShortToastMessage(TwitterMainFragmentActivity.this, getString(R.string.ALERT_TWITTER_SEND_FAIL));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.twitter_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem settings = menu.findItem(R.id.settings);
		// Set each time the menu is prepared, so the single item reads logout or login to match
		// the stored token.
		settings.setTitle(TwitterHelper.isLoggedIn() ? R.string.twitterLogoutTitle : R.string.twitterLoginTitle);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		} else if (item.getItemId() == R.id.settings) {
			// One listener serves both directions. A failed login keeps the dialog open and
			// reports through the dialog's own toast, not through this listener.
			TwitterAdapter listener = new TwitterAdapter() {
				@Override
				public void onTweetFinished() {
					ActivityUtility.showShortToastMessage(TwitterMainFragmentActivity.this, "You are logged in to Twitter.");
				}

				@Override
				public void onLogout() {
					ActivityUtility.showShortToastMessage(TwitterMainFragmentActivity.this, "You are logged out of Twitter.");
				}
			};
			if (TwitterHelper.isLoggedIn()) {
				mTwHelper.logout(listener);
			} else {
				mTwHelper.login(listener);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tweet row: name, date, text and the author's picture.
	 */
	private static class TweetAdapter extends ArrayAdapter<Status> {

		private final AQuery aq;

		TweetAdapter(Context context, List<Status> tweets) {
			super(context, R.layout.twitter_row, tweets);
			aq = new AQuery(context);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the tweet ids, so the id passed to item clicks is the status id.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given. All four views are set every time, so
			// nothing from the previous tweet remains.
			View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.twitter_row, parent, false);
			Status tweet = getItem(position);
			TextView name = (TextView) row.findViewById(R.id.lefttext);
			TextView date = (TextView) row.findViewById(R.id.righttext);
			TextView text = (TextView) row.findViewById(R.id.bottomtext);
			ImageView picture = (ImageView) row.findViewById(R.id.userImageView);

			TextUtility.setText(name, tweet.getUser().getName());
			// Shows only the month and day, for example "Mar-05".
			TextUtility.setText(date, DateTimeExtensions.formatTime(tweet.getCreatedAt(), "MMM-dd"));
			TextUtility.setText(text, tweet.getText());
			TextUtility.setTextColor(name, QMDefaultStyleSheet.getTwitterRowLeftColor());
			TextUtility.setTextColor(date, QMDefaultStyleSheet.getTwitterRowRightColor());
			TextUtility.setTextColor(text, QMDefaultStyleSheet.getTwitterRowBottomColor());

			// AQuery loads the larger profile picture with the memory and file caches on and
			// image_photo_placeholder as the fallback.
			aq.id(picture).image(tweet.getUser().getBiggerProfileImageURL(), true, true, 0, R.drawable.image_photo_placeholder);
			return row;
		}
	}
}
