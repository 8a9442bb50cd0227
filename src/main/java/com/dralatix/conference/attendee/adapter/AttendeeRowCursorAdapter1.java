/*
 * Binds attendee rows through the shared parent binding and turns the row image into a message
 * button whose click handling comes from ActivityUtility. Both branches make the button visible,
 * and the attendee's allowMessage flag only decides whether it is enabled.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;

public class AttendeeRowCursorAdapter1 extends ParentRowCursorAdapter {

	private static String TAG = AttendeeRowCursorAdapter1.class.getSimpleName();
	
	private ImageView mMessageButton;
	
	public AttendeeRowCursorAdapter1(Context context, Cursor c, int resource, boolean autoRequery, boolean allowItemClick) {
		super(context, c, resource, autoRequery, allowItemClick);
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		Attendee attendee = new Attendee(cursor);
		
		mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowImage);
		ActivityUtility.setMessageButtonOnClickListener(getContext(), mMessageButton, attendee);
		
		try{
		// If reading allowMessage throws NullPointerException, the catch leaves the button's
		// enabled state and visibility as they were before this bind.
		if(attendee.getBoolean("allowMessage")){
			mMessageButton.setEnabled(true);
			mMessageButton.setVisibility(View.VISIBLE);
		}else{
			mMessageButton.setEnabled(false);
			mMessageButton.setVisibility(View.VISIBLE);
		}
		}catch(NullPointerException npe){}
		
	}
	
}
