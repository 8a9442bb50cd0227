/*
 * Shows a single tweet, received as a twitter4j Status in the tweetObj extra, and offers retweet,
 * favorite, follow and reply on it through the shared TwitterHelper. onCreate sets the layout,
 * then setupActivity finds the views and wires the buttons, then bindContents fills them from the
 * tweet, so that order must hold. Helper results arrive through OnTweetListener callbacks that
 * post toasts with runOnUiThread. Successful tweets reported to onTweetFinished or to postTweet's
 * listener pop the back stack, submit a twitter game point and show a toast; failures show a toast
 * and finish the activity.
 */
package com.dralatix.twitter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

import twitter4j.Status;
import twitter4j.TwitterException;

public class TwitterDetailFragmentActivity extends QMFragmentActivity implements TwitterHelper.OnTweetListener, TwitterPostFragment.TwitterPostListener {
	
	private static final String TAG = "TwitterDetailFragmentActivity";
	private Button mRetweetBtn, mReplyBtn, mFavoriteBtn, mFollowBtn;
	private TwitterHelper mTwHelper;
	
	/**
	 * Null when the intent has no extras; bindContents checks for that, but the click handlers
	 * read it directly, so the activity expects the extra to be present.
	 */
	private Status qTweet; //quick tweet
	
	private TextView userAcctNameTV, userAcctUserNameTV, tweetContentTV, publishDateTV;
	private String userAcctName, userAcctUserName, tweetContent, publishDateTime, userDisplayImgUrl;
	private ImageView userDisplayImgView;
	
	protected AQuery aq;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setupActivity, whose findViewById calls need this layout inflated.
		setContentView(R.layout.tweet_details);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			qTweet = (Status) b.get("tweetObj");
		}
		
		setupActivity();
		setTitle("Tweet");
		bindContents();
		styleViews();
		
	}
	
	@Override
	protected void setButtonHeader(){
		// Hides the three middle header buttons and the loading spinner provided by the parent
		// header.
		super.setButtonHeader();
		rightMiddleBarButton.setVisibility(View.GONE);
		centerMiddleBarButton.setVisibility(View.GONE);
		leftMiddleBarButton.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		// Obtained with this activity as its argument; every action method below uses this same
		// helper.
		mTwHelper = TwitterHelper.getInstance(this);
		aq = new AQuery(this);
		
		userAcctNameTV = (TextView) findViewById(R.id.twitterAcctNameTextView);
		userAcctUserNameTV = (TextView) findViewById(R.id.twitterAcctUserNameTextView);
		tweetContentTV = (TextView) findViewById(R.id.twitterContentTextView);
		publishDateTV = (TextView) findViewById(R.id.twitterPubTimeTextView);
		
		mReplyBtn = (Button) findViewById(R.id.twitterDetailsButtonReply);;
		mFavoriteBtn = (Button) findViewById(R.id.twitterDetailsButtonFavorite);
		mRetweetBtn = (Button) findViewById(R.id.twitterDetailsButtonRetweet);
		mFollowBtn = (Button) findViewById(R.id.twitterFollowBtn);
		
		//set textview color
		tweetContentTV.setTextColor(QMDefaultStyleSheet.getTwitterRowBottomColor());
		// LinkMovementMethod lets the clickable spans added in bindContents respond to taps.
		tweetContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		
		userDisplayImgView = (ImageView)findViewById(R.id.twitterUserImg);
		
		tweetContentTV.setBackgroundColor(Color.TRANSPARENT);

		mRetweetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retweet(qTweet.getId());
			}
		});
		
		mFavoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				favorite(qTweet.getId());
			}
		});
		
		mReplyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply dialog receives @ followed by the author's screen name.
				Reply("@"+qTweet.getUser().getScreenName());
			}
		});
		
		mFollowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				follow(qTweet.getUser().getId());
			}
		});

	}
	
	@Override
	public void refresh() {
		// No need to refresh the activity
	}

	@Override
	protected void styleViews() {
		// Not use for now
	}

	@Override
	protected void bindContents() {
		if(qTweet != null) {
			userAcctName = qTweet.getUser().getName();
			userAcctUserName = qTweet.getUser().getScreenName();
			tweetContent = qTweet.getText();
			// The pattern MMM-dd keeps only the month and the day, with no year or time.
			publishDateTime = DateTimeExtensions.formatTime(qTweet.getCreatedAt(), "MMM-dd");
			
			userAcctNameTV.setText(userAcctName);
			userAcctUserNameTV.setText("@"+userAcctUserName);
			tweetContentTV.setText(tweetContent);
			
			TextUtility.linkifyTextView(
					tweetContentTV,
					"((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)",
					"",
					null, null
					);
			TextUtility.linkifyTextView(
					tweetContentTV,
					"(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)",
					"http://",
					null, null
					);
			
			publishDateTV.setText(publishDateTime);
			
			// The bigger profile image URL is stored as the view's tag and loaded with AQuery,
			// with memory and file caching on, no target width, and the placeholder drawable as
			// the fallback.
			userDisplayImgUrl = qTweet.getUser().getBiggerProfileImageURL();
			userDisplayImgView.setTag(userDisplayImgUrl);
			aq.id(userDisplayImgView).image(userDisplayImgUrl, 
					true, 
					true, 
					0, 
					R.drawable.image_photo_placeholder);
		}
	}

	public void retweet(long twitterId) {
		// The listener is an anonymous subclass of this activity, used only for its overridden
		// callbacks; its toasts use the enclosing activity's application context, and both
		// callbacks post their work through runOnUiThread.
		mTwHelper.retweet(twitterId, new TwitterDetailFragmentActivity() {

			@Override
			public void onTweetFinished() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(),
								"Your retweet has been sent out.");
					}
				});
			}

			@Override
			public void onTweetFailed(TwitterException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), 
								"Retweet failed. You have already retweeted this. ");
					}
					
				});
			}
		});
	}


	public void favorite(long twitterId) {
		// Same pattern as retweet; success and failure each show one fixed toast.
		mTwHelper.favorite(twitterId, new TwitterDetailFragmentActivity() {

			@Override
			public void onTweetFinished() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(),
								"You have favorited this tweet");
					}
				});
			}

			@Override
			public void onTweetFailed(TwitterException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), 
								"Favorite failed. You have already favorited this. ");
					}
					
				});
			}
		});
	}

	public void follow(long twitterUserId) {
		// Follows the tweet's author by user id rather than by tweet id, with the same toast
		// callbacks as retweet.
		mTwHelper.follow(twitterUserId, new TwitterDetailFragmentActivity() {

			@Override
			public void onTweetFinished() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), 
								"You start to follow this user.");
					}
				});
			}

			@Override
			public void onTweetFailed(TwitterException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), 
								"Follow failed. You are already following this. ");
					}
					
				});
			}
		});
	}

	public void Reply(String twitterUser) {
		mTwHelper.showPostDialog(twitterUser);
	}

	@Override
	public void onReturnWithUserImageUrl(String url) {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public void onTweetFinished() {
		// Pops the top back-stack entry, which is queued rather than immediate, then on the UI
		// thread submits a twitter game point with an empty extra value and shows the success
		// toast.
		getSupportFragmentManager().popBackStack();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSubmitUtility.submitGamePoint(TwitterDetailFragmentActivity.this,
						GameModule.GAME_ACTIVITY_ACTION_CODE.twitter.name(), "");					
				ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, 
						(getString(R.string.ALERT_TWITTER_SEND_SUCCESS)));
			}
		});
	}


	/**
	 * Logs the exception message, shows the failure toast, then finishes the whole activity, so a
	 * failed tweet also closes the tweet detail screen.
	 */
	@Override
	public void onTweetFailed(final TwitterException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "Tweet failed - " + e.getMessage());
				ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, 
						(getString(R.string.ALERT_TWITTER_SEND_FAIL)));
				finish();
			}
			
		});
	}


	@Override
	public void postTweet(String tweet) {
		TwitterHelper helper = TwitterHelper.getInstance(this);
		// Uses a TwitterAdapter, so only the two result callbacks need overriding; their bodies
		// mirror this activity's own onTweetFinished and onTweetFailed.
		helper.tweet(tweet, new TwitterAdapter() {
			@Override
			public void onTweetFinished() {
				getSupportFragmentManager().popBackStack();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameSubmitUtility.submitGamePoint(TwitterDetailFragmentActivity.this,
								GameModule.GAME_ACTIVITY_ACTION_CODE.twitter.name(), "");					
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, 
								(getString(R.string.ALERT_TWITTER_SEND_SUCCESS)));
					}
				});
			}

			@Override
			public void onTweetFailed(final TwitterException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.d(TAG, "Tweet failed - " + e.getMessage());
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, 
								(getString(R.string.ALERT_TWITTER_SEND_FAIL)));
						finish();
					}
					
				});
			}
		});
		
	}

}
