/*
 * Binds attendee rows the same way as the message-button variant, but a constructor flag can hide
 * the message button entirely. When the button is shown, it gets ActivityUtility's click listener
 * and is enabled or disabled by the attendee's allowMessage flag.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;

public class AttendeeRowCursorAdapter2 extends ParentRowCursorAdapter {

	private ImageView mMessageButton;
	/**
	 * The single constructor always overwrites this true default with its own argument.
	 */
	private Boolean mShouldShowMessageIcon = true;
	
	public AttendeeRowCursorAdapter2(Context context, Cursor c, int resource, boolean autoRequery, boolean allowItemClick, boolean showMsgIcon) {
		super(context, c, resource, autoRequery, allowItemClick);
		mShouldShowMessageIcon = showMsgIcon;
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		
		Attendee attendee = new Attendee(cursor);
		mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowImage);
		// The flag belongs to the adapter, so every row in one list either shows or hides the
		// button.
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
	
}
