package com.dralatix.conference.attendee;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter1;
import com.dralatix.quickstart.model.Attendee;

public class AttendeeTab1 extends ParentActivity {

	private AttendeeRowCursorAdapter1 mAttendeeAdapter;
	private String mTabArgument;
	private Cursor mCursor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		// Read from the intent extras but never used afterwards; the sort order comes from the
		// component's SortBy argument instead.
		mTabArgument = getIntent().getExtras().getString("componentArgument");
		setupActivity();
		bindListViewContents(R.layout.attendees_row_with_messaging);
		findViewById(R.id.headerBarLayout).setVisibility(View.GONE);
	}
	
	@Override
	protected void bindListViewContents(int resourceId) {
		String clause = "";
		String sortByArg = qComponent.getArgument("SortBy");
		// Throws if the component has no SortBy argument. Any value other than First or Last
		// leaves the clause empty.
		if (sortByArg.equals("First")) {
			clause  = "firstname, lastname";  
		} else if (sortByArg.equals("Last")) {
			clause = "lastname, firstname";
		}
		
		mCursor = Attendee.getAttendeesListSortBy(clause);
		showCursorCount(mCursor,"Attendee");
		// The two flags are passed as constants here rather than taken from the component
		// settings.
		mAttendeeAdapter = new AttendeeRowCursorAdapter1(this,mCursor, resourceId,false,true);
		mListView.setOnItemClickListener(onListClick);	
		setListAdapter(mAttendeeAdapter,"No Attendees Found");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needs bindListViewContents to have assigned the cursor, since there is no null check.
		mCursor.close();
	}
}
