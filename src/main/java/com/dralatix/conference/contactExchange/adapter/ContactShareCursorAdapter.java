/*
 * Binds one contact share row per cursor position. It builds a ContactShare from the cursor, loads
 * the sender as an Attendee, fills the texts, photo and pending marker, and releases the sender.
 * styleContents then styles the text views that bindContents stored in fields.
 */
package com.dralatix.conference.contactExchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.utility.TextUtility;

/**
 * Rows of contact shares sent to the user (layout contact_share_row): the sender's photo and
 * name, the comment, when it was sent, and a marker while the share still waits for an answer.
 */
public class ContactShareCursorAdapter extends QMCursorAdapter {

	private static final String TAG = ContactShareCursorAdapter.class.getSimpleName();

	private AQuery aq;
	/**
	 * These fields hold the views of the row bound last. styleContents reads them, so it styles
	 * that row only.
	 */
	private TextView mNameTextView;
	private TextView mCommentTextView;
	private TextView mSentTimeTextView;

	public ContactShareCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		super(context, c, layout, allowListItemClick);
		aq = new AQuery(context);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		ContactShare share = new ContactShare(cursor);
		// The sender is looked up by SenderId for every row and invalidated at the end of binding.
		Attendee sender = new Attendee(share.getString(ContactShare.SenderId));

		mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
		mCommentTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
		mSentTimeTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);
		ImageView photoImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
		ImageView pendingImageView = (ImageView) view.findViewById(R.id.unreadIndicatorImageView);

		TextUtility.setText(mNameTextView, sender.getFullName());
		TextUtility.setText(mCommentTextView, share.getString(ContactShare.Comment));
		// sentTime is stored in milliseconds.
		TextUtility.setText(mSentTimeTextView, DateTimeExtensions.formatTime(share.getLong(ContactShare.SentTime), "MMM d, h:mm a"));
		// AQuery uses memory and file caches. A target width of 0 keeps the original size, and the
		// default attendee image is the fallback.
		aq.id(photoImageView).image(sender.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default);
		// INVISIBLE rather than GONE keeps the marker's space, so answered and pending rows line
		// up.
		pendingImageView.setVisibility(share.getStatus() == ContactShare.CONTACT_SHARE_STATUS.pending ? View.VISIBLE : View.INVISIBLE);

		// Releases the sender record created for this row.
		sender.invalidate();
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCommentTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mSentTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
}
