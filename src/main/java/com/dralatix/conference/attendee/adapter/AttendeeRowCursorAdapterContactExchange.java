/*
 * Binds attendee rows with the shared name, title and company text, an optional message button and
 * a contact-exchange indicator. For each row, the most recent contact-share status between that
 * attendee and the current user's attendee id picks the indicator. Pending shows a tappable icon
 * that reports the attendee id to an optional listener, accepted shows a plain icon, and any other
 * status hides it. The message button follows the same allowMessage rules as the other row
 * adapters.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class AttendeeRowCursorAdapterContactExchange extends ParentRowCursorAdapter {

	private ImageView mMessageButton;
	private ImageView mContactExchangeButton;
	private Boolean mShouldShowMessageIcon = true;
    /**
     * This is null when the shorter constructor is used, and taps on a pending indicator then do
     * nothing.
     */
    private AttendeeListContactShareActionListener mActionListener;
	
	// Default minimum constructor
	public AttendeeRowCursorAdapterContactExchange(Context context, Cursor c, int resource, boolean autoRequery, boolean allowItemClick, boolean showMsgIcon) {
		super(context, c, resource, autoRequery, allowItemClick);
		mShouldShowMessageIcon = showMsgIcon;
	}
	
    // Constructor with contact share icon callback handling
    public AttendeeRowCursorAdapterContactExchange(Context context, Cursor c, int resource, boolean autoRequery, boolean allowItemClick, boolean showMsgIcon, AttendeeListContactShareActionListener actionListener) {
        super(context, c, resource, autoRequery, allowItemClick);
        mShouldShowMessageIcon = showMsgIcon;
        mActionListener = actionListener;
    }
    
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		
		final Attendee attendee = new Attendee(cursor);
		mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowImage);
		mContactExchangeButton = (ImageView)view.findViewById(R.id.attendeeRowContactExchangeInd);
		// This runs before the message-button logic, so the indicator is set even when the message
		// button is hidden.
		setContactShareStatusIcon(attendee);
		
		if (mShouldShowMessageIcon) {
			mMessageButton.setVisibility(View.VISIBLE);
			ActivityUtility.setMessageButtonOnClickListener(getContext(), mMessageButton, attendee);

			try{
				if(attendee.getBoolean("allowMessage")) {
					mMessageButton.setEnabled(true);
					mMessageButton.setVisibility(View.VISIBLE);
				} else {
					mMessageButton.setEnabled(false);
					mMessageButton.setVisibility(View.VISIBLE);
				}
			} catch(NullPointerException npe) {
				/* Left Blank */
			}
		} else {
			mMessageButton.setVisibility(View.GONE);
		}
	}
	
    // Set contact exchange icon as relevant
    private void setContactShareStatusIcon(final Attendee attendee) {
        int contactShareIconVisibility = View.GONE;
        // The status is looked up again on every bind, so the indicator reflects the status at the
        // moment the row is bound.
        ContactShare.CONTACT_SHARE_STATUS qContactShareStatus = ContactShare.getMostRecentContactShareStatus(attendee.getObjectId(), User.getUserAttendeeId());
        
        boolean shouldSetOnClickListener = false;
        if(qContactShareStatus == ContactShare.CONTACT_SHARE_STATUS.pending) {
            contactShareIconVisibility = View.VISIBLE;
            mContactExchangeButton.setImageResource(R.drawable.bg_contact_exchange);
            shouldSetOnClickListener = true;
        } else if(qContactShareStatus == ContactShare.CONTACT_SHARE_STATUS.accepted) {
            contactShareIconVisibility = View.VISIBLE;
            // An accepted share gets an icon but no click listener, because
            // shouldSetOnClickListener stays false.
            mContactExchangeButton.setImageResource(R.drawable.icon);
        }
        
        TextUtility.setViewVisibility(mContactExchangeButton, contactShareIconVisibility);
        if(shouldSetOnClickListener) {
            mContactExchangeButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(mActionListener != null) {
                        mActionListener.onViewShareContact(attendee.getObjectId());
                    }
                }
            });
        } else {
            // Clearing the listener matters because row views are reused. Without it, a row that
            // once showed a pending share could still fire the old callback.
            mContactExchangeButton.setOnClickListener(null);
        }
    }
    
    /**
     * Callback that receives the object id of the attendee whose pending contact-share indicator
     * was tapped.
     */
    public interface AttendeeListContactShareActionListener {
        public void onViewShareContact(String attendeeId);
    }
}
