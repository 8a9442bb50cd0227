/*
 * Shows one conversation thread and sends replies into it without leaving the screen. onCreate
 * reads the other attendee's id before the views are set up, because bindContents and
 * bindListViewContents both branch on it. An empty id shows the recipient field and an empty list.
 * Sending uses MessageComposeView's shared name lookup and save helpers. After the first
 * successful send of a new conversation, the screen adopts the recipient's id and becomes an
 * ordinary thread.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;

/**
 * The messages with one attendee ("toAttendeeId") in the order they were sent (layout
 * message_conversation_details), and a box to send the next one. Without "toAttendeeId" it starts
 * a new conversation: the recipient is typed as a name above the list.
 */
public class MessageConversationListing extends QMListActivity {

	private static final String TAG = MessageConversationListing.class.getSimpleName();

	/**
	 * Id of the other attendee; it stays empty or null until the first message of a new
	 * conversation has gone through.
	 */
	private String mToAttendeeId;
	private View mInfoLayout;
	private TextView mToEditText;
	private View mInputLayout;
	private EditText mInputEditText;
	private Button mSendButton;
	private ConversationMessageAdapter mMessageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_conversation_details);
		Bundle extras = getIntent().getExtras();
		// Read before setupActivity and bindContents, which both depend on it.
		mToAttendeeId = (extras == null) ? null : extras.getString("toAttendeeId");
		setupActivity();
		styleViews();
		bindContents();
		setRowContentView(R.layout.message_conversation_message_row);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mInfoLayout = findViewById(R.id.messageConversationInfoLayout);
		mToEditText = (TextView) findViewById(R.id.messageComposeToMultiAutoComplete);
		mInputLayout = findViewById(R.id.messageInputLayout);
		mInputEditText = (EditText) findViewById(R.id.messageInputEditText);
		mSendButton = (Button) findViewById(R.id.messageSendButton);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mToEditText);
		TextUtility.setTextStylePrimary(mInputEditText);
	}

	/**
	 * The recipient field shows only for a new conversation; Admin's messages take no answer.
	 */
	@Override
	protected void bindContents() {
		mInfoLayout.setVisibility(TextUtils.isEmpty(mToAttendeeId) ? View.VISIBLE : View.GONE);
		// With no id yet, equalsIgnoreCase(null) is false, so the input box shows for a new
		// conversation.
		mInputLayout.setVisibility(Message.SENDER_ID_ADMIN.equalsIgnoreCase(mToAttendeeId) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void bindListViewContents(int layout) {
		// A new conversation has nothing stored yet, so the list gets no adapter.
		if (TextUtils.isEmpty(mToAttendeeId)) {
			setListAdapter(null, "");
			return;
		}
		// Opening the conversation reads it; the badge and the counts follow.
		Message.markAllConversationMessagesAsReadByAttendeeId(mToAttendeeId);
		// Marking comes before the query, so the rows loaded here already show as read.
		Cursor cursor = Message.getAllConversationMessages(mToAttendeeId);
		// The adapter is built only once; later loads hand it the new cursor through changeCursor
		// instead of building another adapter.
		if (mMessageAdapter == null) {
			mMessageAdapter = new ConversationMessageAdapter(this, cursor, layout);
		} else {
			mMessageAdapter.changeCursor(cursor);
		}
		setListAdapter(mMessageAdapter, "No messages yet");
		// Selects the last row so the newest message is in view, because the list is in sending
		// order.
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	private void sendMessage() {
		String body = mInputEditText.getText().toString();
		String recipientId = mToAttendeeId;
		if (TextUtils.isEmpty(recipientId)) {
			// A new conversation resolves the typed name on each send and needs exactly one
			// matching attendee.
			recipientId = MessageComposeView.findAttendeeIdByName(mToEditText.getText().toString());
		}
		if (recipientId == null) {
			ActivityUtility.showShortToastMessage(this, getString(R.string.Messages_findingAttendeeError));
		} else if (TextUtils.isEmpty(body.trim())) {
			// An empty or whitespace-only body is ignored and no message is shown.
			return;
		} else if (!Globals.isOnline(this)) {
			ActivityUtility.showShortToastMessage(this, getString(R.string.missing_required_internet_prefix) + " send a message.");
		} else {
			// The button stays disabled until a callback re-enables it, so one message is not sent
			// twice while the request runs.
			mSendButton.setEnabled(false);
			// Conversation messages go out with an empty subject, so their rows show only the
			// body.
			MessagesModule.sendMessage(new JSONRPCWebService(getSendCallback(recipientId)), recipientId, "", body);
		}
	}

	/**
	 * On success the stored copy joins the list and the box empties; on failure the text stays.
	 */
	private WebServiceCallback getSendCallback(final String recipientId) {
		return new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras) {
				// Records are saved on the thread that delivers the callback; view changes are
				// posted to the UI thread.
				MessageComposeView.saveSentMessages(records);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mSendButton.setEnabled(true);
						mInputEditText.setText("");
						if (TextUtils.isEmpty(mToAttendeeId)) {
							// The first send fixes the recipient: the title takes the recipient's
							// name, and bindContents then hides the recipient field.
							mToAttendeeId = recipientId;
							Attendee attendee = new Attendee(recipientId);
							setTitle(attendee.getFullName());
							attendee.invalidate();
							bindContents();
						}
						// Comes after the id is adopted, because bindListViewContents shows an
						// empty list while the id is empty.
						refresh();
					}
				});
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle extras) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mSendButton.setEnabled(true);
						ActivityUtility.showShortToastMessage(MessageConversationListing.this, getString(R.string.Messages_FailedToDeliverMessage));
					}
				});
			}
		};
	}

	/**
	 * One message of the conversation: the other attendee's photo beside their messages, the body
	 * and the time.
	 */
	private static class ConversationMessageAdapter extends QMCursorAdapter {

		private AQuery aq;

		public ConversationMessageAdapter(Context context, Cursor c, int layout) {
			super(context, c, layout, false);
			// One AQuery instance, created with the adapter, loads the photo for every row.
			aq = new AQuery(context);
		}

		@Override
		protected void bindContents(View view, Context context, Cursor cursor) {
			Message message = new Message(cursor);
			ImageView senderImageView = (ImageView) view.findViewById(R.id.messageSenderImageView);
			TextView contentTextView = (TextView) view.findViewById(R.id.messageContentTextView);
			TextView dateTextView = (TextView) view.findViewById(R.id.messageRowDate);

			String senderId = message.getString(Message.SenderId);
			// Own messages hide the photo with INVISIBLE, which keeps its space in the row.
			boolean mine = senderId.equals(User.getUserAttendeeId());
			senderImageView.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
			// Admin has no attendee record, so photos are loaded only for other attendees. They
			// are cached in memory and on file, with the default image as the fallback.
			if (!mine && !Message.SENDER_ID_ADMIN.equalsIgnoreCase(senderId)) {
				Attendee attendee = new Attendee(senderId);
				aq.id(senderImageView).image(attendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default);
				attendee.invalidate();
			}
			String subject = message.getString(Message.Subject);
			String body = message.getString(Message.Body);
			// Without a subject only the body shows; with subject "Lunch" and body "At noon", the
			// text is "Lunch" on one line above "At noon".
			TextUtility.setText(contentTextView, TextUtils.isEmpty(subject) ? body : subject + "\n" + body);
			TextUtility.setText(dateTextView, DateTimeExtensions.formatTime(message.getLong(Message.SentTime), "MMM d, h:mm a"));
		}

		@Override
		protected void styleContents() {
		}
	}
}
