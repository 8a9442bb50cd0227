/*
 * Event details screen: setContentView runs first so the inherited setupActivity and bindContents
 * can find the event_details views.
 */
package com.dralatix.conference.event.details;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class EventDetailsActivity extends ParentDetailsActivity {
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);
        setupActivity();
        bindContents();
	}
}
