package com.dralatix.conference.attendee;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class AttendeesActivity extends ParentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		// The row layout is handed to the parent class, which builds the list with its own
		// binding.
		setRowContentView(R.layout.attendees_row);
	}
}
