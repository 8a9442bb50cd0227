/*
 * Fills a conversation row from a Message, using the conversation name and attendee id that the
 * message reports instead of its raw sender fields. Styles, texts, the photo and the unread marker
 * are all set on every bind, because rows are reused for other positions.
 */
package com.dralatix.conference.message.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * One row per conversation (layout message_conversation_row), bound from the conversation's
 * latest message: the other party's name and photo, the subject, the time and an unread marker
 * for an unread inbox message.
 */
public class MessageConversationArrayAdapter extends QMHeaderRowArrayAdapter<Message> {

	private static final String TAG = MessageConversationArrayAdapter.class.getSimpleName();

	private AQuery aq;

	public MessageConversationArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId,
			ArrayList<Message> list, boolean displayHeader, Class className, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
		aq = new AQuery(context);
	}

	@Override
	protected void bindViews(View row, int position) {
		Message message = (Message) getItem(position);

		TextView dateTextView = (TextView) row.findViewById(R.id.messageRowDate);
		TextView senderTextView = (TextView) row.findViewById(R.id.messageRowSender);
		TextView subjectTextView = (TextView) row.findViewById(R.id.messageRowSubject);
		ImageView recipientImageView = (ImageView) row.findViewById(R.id.messageRecipientImageView);
		ImageView unreadImageView = (ImageView) row.findViewById(R.id.messageUnreadIndImageView);

		// The name is drawn two sizes above the default size, bold and in the primary color; the
		// subject and date use the default size and the secondary color.
		TextUtility.setTextStyle(senderTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(subjectTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(dateTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setText(senderTextView, message.getMessageConversationName());
		TextUtility.setText(subjectTextView, message.getString(Message.Subject));
		TextUtility.setText(dateTextView, DateTimeExtensions.formatTime(message.getLong(Message.SentTime), "MMM d, h:mm a"));

		// Admin messages have no attendee behind them, so they keep the default picture.
		String attendeeId = message.getMessageConversationAttendeeId();
		if (Message.SENDER_ID_ADMIN.equalsIgnoreCase(attendeeId)) {
			recipientImageView.setImageResource(R.drawable.image_attendee_default);
		} else {
			// Other attendees' photos load from their smallImageUrl. They are cached in memory and
			// on file, and the default image shows when none loads.
			Attendee attendee = new Attendee(attendeeId);
			aq.id(recipientImageView).image(attendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default);
			attendee.invalidate();
		}

		// Set on every bind so a recycled row never keeps another row's marker.
		if (message.isMessageInboxType() && !message.getBoolean(Message.IsRead)) {
			unreadImageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the text does not shift
			// between read and unread rows.
			unreadImageView.setVisibility(View.INVISIBLE);
		}
	}
}
