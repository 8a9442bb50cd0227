package com.dralatix.conference.attendee;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.quickstart.model.Attendee;

public class AttendeeTab extends ParentActivity {
	private String mArgument;
	private Cursor mCursor;
	private AttendeeRowCursorAdapter mAttendeeAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		// Assumes the launching intent carries extras; without them this throws before any layout
		// setup runs.
		mArgument = getIntent().getExtras().getString("componentArgument");
		setupActivity();
		bindListViewContents(R.layout.attendees_row);
		ViewGroup vg = (ViewGroup) findViewById(R.id.contentsHeaderView);
		vg.setVisibility(View.GONE);
	}
	
	@Override
	protected void bindListViewContents(int resourceId) {
		// The component argument is passed straight through as the sort clause for the attendee
		// query.
		mCursor = Attendee.getAttendeesListSortBy(mArgument);
		showCursorCount(mCursor,"Attendee");
		mAttendeeAdapter = new AttendeeRowCursorAdapter(this,mCursor, resourceId,mListView,hasDetailsComponent("AttendeeDetails"),mAllowImageInRow);
		mListView.setOnItemClickListener(onListClick);	
		setListAdapter(mAttendeeAdapter,"No Attendees Found");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without a null check, so this relies on bindListViewContents having run during
		// onCreate.
		mCursor.close();
	}
}
