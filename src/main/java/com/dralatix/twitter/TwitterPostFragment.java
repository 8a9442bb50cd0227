/*
 * Collects the tweet text in a dialog fragment and hands it to the host activity. newInstance
 * stores the start text in the arguments, and onCreateView fills the field only on first creation.
 * send trims the text, appends the configured tags and checks the combined length before calling
 * postTweet on the activity. The composer does not dismiss itself; the host pops it after a
 * successful send.
 */
package com.dralatix.twitter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Tweet composer (layout twitter_post_view), shown over the screen by TwitterHelper.showPostDialog.
 * The conference's tweet tags (application.xml twitterTweetTags) are shown and added to the end of
 * the tweet; Send hands the whole tweet to the host activity, a TwitterPostListener.
 */
public class TwitterPostFragment extends QMDialogFragment {

	private static final String TAG = TwitterPostFragment.class.getSimpleName();

	private static final String ARG_PREFILL = "twitterPostPrefill";
	/**
	 * Compared with String.length(), so it counts UTF-16 units, and the appended tags count toward
	 * it.
	 */
	public static final int MAX_TWEET_LENGTH = 140;

	/**
	 * Implemented by the host activity, which sends the tweet.
	 */
	public static interface TwitterPostListener {
		public void postTweet(String tweet);
	}

	private TextView mPrefixLabel;
	private TextView mHashTagView;
	private EditText mTweetEditText;
	private Button mSendButton;

	public static TwitterPostFragment newInstance(String prefill) {
		TwitterPostFragment f = new TwitterPostFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_PREFILL, prefill);
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.twitter_post_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mPrefixLabel = (TextView) mView.findViewById(R.id.tweetAboutPrefixLabel);
		mHashTagView = (TextView) mView.findViewById(R.id.currentTwitterHashTag);
		mTweetEditText = (EditText) mView.findViewById(R.id.twitterTweet);
		mSendButton = (Button) mView.findViewById(R.id.twitterTweetSend);
		styleViews();
		bindContents();
		// The start text is put in once; a recreated composer gets back what was typed.
		String prefill = getArguments().getString(ARG_PREFILL);
		if (savedInstanceState == null && !TextUtils.isEmpty(prefill)) {
			// A space follows the start text so typing continues after it: "@someone " with the
			// cursor at the end.
			mTweetEditText.setText(prefill + " ");
			mTweetEditText.setSelection(mTweetEditText.getText().length());
		}
		return mView;
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mPrefixLabel, QMDefaultStyleSheet.getTweetAboutPrefixLabelColor());
		TextUtility.setTextColor(mHashTagView, QMDefaultStyleSheet.getCurrentTwitterHashTagColor());
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		String tags = Globals.SETTINGS.TWITTER_TWEET_TAGS;
		// With no tags configured the label is blank, so nothing hints at tags that will not be
		// added.
		TextUtility.setText(mPrefixLabel, TextUtils.isEmpty(tags) ? "" : "Tweet about");
		TextUtility.setText(mHashTagView, tags);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String text = mTweetEditText.getText().toString().trim();
		// Text made only of spaces counts as empty, so the tags alone are never sent.
		if (TextUtils.isEmpty(text)) {
			ActivityUtility.showShortToastMessage(getActivity(), getString(R.string.Twitter_emptyTweetMessage));
			return;
		}
		String tags = Globals.SETTINGS.TWITTER_TWEET_TAGS;
		// "Great talk" with tags " #summit " becomes "Great talk #summit"; the text was trimmed
		// above, and the tags are trimmed here.
		String tweet = TextUtils.isEmpty(tags) ? text : text + " " + tags.trim();
		// A tweet that is too long keeps the composer open with the text as typed, so it can be
		// shortened.
		if (tweet.length() > MAX_TWEET_LENGTH) {
			ActivityUtility.showShortToastMessage(getActivity(), getString(R.string.twitterTooManyCharacters));
			return;
		}
		((TwitterPostListener) getActivity()).postTweet(tweet);
	}
}
