/*
 * Shows an attendee's details through the parent's setup, binding and styling steps, in that
 * order, then hides the phone and email rows after the parent has styled them.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;

public class AttendeeDetailsActivity extends ParentDetailsActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details);
		setupActivity();
		bindContents();	
		styleViews();
	}
	@Override
	protected void styleViews() {
		super.styleViews();
		mPhoneLabelTextView.setVisibility(View.GONE);
		mPhoneTextView.setVisibility(View.GONE);
		mEmailLabelTextView.setVisibility(View.GONE);
		mEmailTextView.setVisibility(View.GONE);
	}
}
