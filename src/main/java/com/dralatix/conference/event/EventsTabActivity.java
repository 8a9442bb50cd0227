/*
 * Starts the "EventsListing" details screen, finishes itself, and still sets up the tabbed list
 * layout afterwards.
 */
package com.dralatix.conference.event;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;

public class EventsTabActivity extends ParentTabActivity {

	private static final String TAG = EventsTabActivity.class.getSimpleName();
	protected EventRowCursorAdapter eventRowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchDetailsActivity(null, "EventsListing");
		finish();
		setContentView(R.layout.list_view_tabs);
		setupActivity();
		setTabs();
	}


}
