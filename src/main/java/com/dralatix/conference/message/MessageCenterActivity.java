/*
 * Shows the user's messaging summary and routes taps to the folder and contact-share screens.
 * setupActivity finds the rows and wires their clicks once, in onCreate. bindContents refills the
 * badges and the last-download text on every onResume and after each server check, so the counts
 * follow reads and answers made on other screens. The check callbacks show the progress bar while
 * a download runs and rebind when it ends.
 */
package com.dralatix.conference.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

/**
 * Messaging dashboard (layout message_center): Inbox with its unread count, Sent, and the pending
 * contact shares, plus the time of the last download from the server. Inbox and Sent open the
 * "MessageBox" detail with the folder; the bar buttons compose and download as in every message
 * screen. Its presence as a component is what turns messaging on across the app.
 */
public class MessageCenterActivity extends ParentActivity {

	private static final String TAG = MessageCenterActivity.class.getSimpleName();

	private View mInboxRow;
	private View mSentRow;
	private View mContactExchangeRow;
	private TextView mInboxNumTextView;
	private TextView mContactExchangeNumTextView;
	private TextView mLastUpdateTimeTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		// Contents are not bound here, because onResume always follows onCreate and does the first
		// fill.
		setupActivity();
		styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts change while other screens are in front (messages read, shares answered).
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mInboxRow = findViewById(R.id.inbox);
		mSentRow = findViewById(R.id.sent);
		mContactExchangeRow = findViewById(R.id.contactExchange);
		mInboxNumTextView = (TextView) findViewById(R.id.inbox_num);
		mContactExchangeNumTextView = (TextView) findViewById(R.id.contact_exchange_num);
		mLastUpdateTimeTextView = (TextView) findViewById(R.id.lastUpdateTimeText);

		// Each folder row gets its own listener, which carries the folder type and the title that
		// the MessageBox screen shows.
		mInboxRow.setOnClickListener(getFolderOnClickListener(Message.FOLDER_TYPE_INBOX, getString(R.string.inboxTitleName)));
		mSentRow.setOnClickListener(getFolderOnClickListener(Message.FOLDER_TYPE_OUTBOX, getString(R.string.sentTitleName)));
		mContactExchangeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchDetailsActivity(null, "ContactSharesListing");
			}
		});
		// Contact shares are offered only when the app has a screen for them.
		mContactExchangeRow.setVisibility(hasDetailsComponent("ContactSharesListing") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Captures folderType and title, so one factory serves both rows; the MessageBox screen
	 * receives them under the keys "folder" and "activity_title".
	 */
	private View.OnClickListener getFolderOnClickListener(final String folderType, final String title) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("folder", folderType);
				bundle.putString("activity_title", title);
				launchDetailsActivity(bundle, "MessageBox");
			}
		};
	}

	@Override
	protected void bindContents() {
		// Both counts belong to the signed-in attendee: the inbox badge counts unread messages and
		// the share badge counts shares not yet answered.
		String userAttendeeId = User.getUserAttendeeId();
		setCount(mInboxNumTextView, Message.getNumberOfUnreadMessages(userAttendeeId));
		setCount(mContactExchangeNumTextView, ContactShare.getNumberOfUnrespondedContactShares(userAttendeeId));

		// A raw last-update time of zero means no download has happened yet, so "Never" is shown
		// instead of a formatted zero time.
		String lastUpdate = (mFactory._getLastUpdateTime() == 0) ? "Never" : mFactory.getLastUpdateTime();
		TextUtility.setText(mLastUpdateTimeTextView, "Last updated: " + lastUpdate);
	}

	/**
	 * Shows a badge number, or hides it when there is nothing to count.
	 */
	private void setCount(TextView countTextView, int count) {
		TextUtility.setText(countTextView, String.valueOf(count));
		// A count of zero hides the badge instead of showing "0", while 3 unread messages show
		// "3".
		TextUtility.setViewVisibility(countTextView, count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * This screen has no list: a refresh rebinds the counts.
	 */
	@Override
	public void refresh() {
		bindContents();
	}

	@Override
	protected void checkingForNewMessages() {
		setProgressBarVisible(true);
	}

	@Override
	protected void finishedCheckingForNewMessages() {
		// The end of a check may be reported off the UI thread, so hiding the progress bar and
		// rebinding are posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				setProgressBarVisible(false);
				refresh();
			}
		});
	}
}
