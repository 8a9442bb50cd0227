/*
 * Displays a stored message and keeps its read state current. onCreate loads the row before the
 * views are set up and bound. bindContents fills the views and marks an unread inbox message as
 * read. A reply passes the sender's id, the sender's name and a prefixed subject to
 * MessageComposeView, under the keys that screen's bindContents reads.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.TextUtility;

/**
 * One message (layout message_details), opened with its row "ID" and "folder": from, to, date,
 * subject and body. Opening an unread Inbox message marks it read; the right bar button replies
 * to the sender of an Inbox message.
 */
public class MessageDetails extends QMDetailsActivity {

	private static final String TAG = MessageDetails.class.getSimpleName();

	private Message mMessage;
	private TextView mFromTextView;
	private TextView mToTextView;
	private TextView mDateTextView;
	private TextView mSubjectTextView;
	private View mToLayout;
	private WebView mBodyWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);
		mMessage = new Message(getIntent().getExtras().getLong("ID"));
		// The same record is also stored in mDetailObject.
		mDetailObject = mMessage;
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mFromTextView = (TextView) findViewById(R.id.messageDetailsFrom);
		mToTextView = (TextView) findViewById(R.id.messageDetailsTo);
		mDateTextView = (TextView) findViewById(R.id.messageDetailsDate);
		mSubjectTextView = (TextView) findViewById(R.id.messageDetailsSubject);
		mToLayout = findViewById(R.id.messageDetailsToLayout);
		mBodyWebView = (WebView) findViewById(R.id.messageDetailsBodyWebView);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mFromTextView);
		TextUtility.setTextStyleSecondary(mToTextView);
		TextUtility.setTextStyleSecondary(mDateTextView);
		TextUtility.setTextStylePrimary(mSubjectTextView);
	}

	@Override
	protected void bindContents() {
		String sender = mMessage.getString(Message.SenderName);
		// An empty sender name and the admin sender id both display as the admin label.
		if (TextUtils.isEmpty(sender) || Message.SENDER_ID_ADMIN.equalsIgnoreCase(mMessage.getString(Message.SenderId))) {
			sender = Message.SENDER_ID_ADMIN;
		}
		TextUtility.setText(mFromTextView, sender);
		TextUtility.setText(mToTextView, mMessage.getString(Message.RecipientName));
		// A mass message has no single recipient to show.
		mToLayout.setVisibility(mMessage.getBoolean(Message.IsMassMessage) ? View.GONE : View.VISIBLE);
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatTime(mMessage.getLong(Message.SentTime), "EEE, MMM d, yyyy h:mm a"));
		TextUtility.setText(mSubjectTextView, mMessage.getString(Message.Subject));
		// The body is HTML-encoded so any markup in it shows as text. Its newlines become <br/>
		// because HTML would fold them into spaces: "1 < 2" followed by a new line "ok" becomes "1
		// &lt; 2<br/>ok".
		TextUtility.setTextInWebView(mBodyWebView, TextUtils.htmlEncode(mMessage.getString(Message.Body)).replace("\n", "<br/>"),
				Globals.STYLE.SECONDARY_RGB_COLOR);

		// Only an unread inbox message is written, so reopening a read message or viewing a sent
		// one changes nothing.
		if (mMessage.isMessageInboxType() && !mMessage.getBoolean(Message.IsRead)) {
			mMessage.setRead();
		}
		// The reply button is shown or hidden on every bind to match canReply.
		TextUtility.setViewVisibility(rightMiddleBarButton, canReply() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only an Inbox message from an attendee can be answered.
	 */
	private boolean canReply() {
		return mMessage.isMessageInboxType() && !TextUtils.isEmpty(mMessage.getString(Message.SenderId))
				&& !Message.SENDER_ID_ADMIN.equalsIgnoreCase(mMessage.getString(Message.SenderId));
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("toAttendeeId", mMessage.getString(Message.SenderId));
		bundle.putString("to", mMessage.getString(Message.SenderName));
		bundle.putBoolean("reply", true);
		// The subject gains "Re: " each time, so answering "Re: Lunch" gives "Re: Re: Lunch".
		bundle.putString("subject", "Re: " + mMessage.getString(Message.Subject));
		launchDetailsActivity(bundle, "MessageComposeView");
	}
}
