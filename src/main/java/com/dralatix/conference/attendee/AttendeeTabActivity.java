package com.dralatix.conference.attendee;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class AttendeeTabActivity extends ParentTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only 2 to 5 tabs have a layout; any other count leaves no content view set before
		// setupActivity and setTabs run.
		switch(getNumberOfTabs()) {
		case 2:
			setContentView(R.layout.list_view_two_tabs);
			break;
		case 3:
			setContentView(R.layout.list_view_three_tabs);
			break;
		case 4:
			setContentView(R.layout.list_view_four_tabs);
			break;
		case 5:
			setContentView(R.layout.list_view_five_tabs);
			break;
		}
		setupActivity();
		setTabs();
	}

}
