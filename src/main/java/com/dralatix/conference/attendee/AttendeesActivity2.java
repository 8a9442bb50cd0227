package com.dralatix.conference.attendee;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;

public class AttendeesActivity2 extends ParentActivity {
	private String mCategoryName = "";
	private AttendeeRowCursorAdapter2 mAttendeeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras() != null){
			// Stays an empty string when there are no extras, so the full attendee list is shown.
			mCategoryName = getIntent().getExtras().getString("category");
		}
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		setRowContentView(R.layout.attendees_row_with_messaging);
	}
	
	@Override
	protected void bindListViewContents(int resourceId) {
		// An empty or null category lists all attendees; otherwise only that category is listed.
		if (TextUtils.isEmpty(mCategoryName)) {
			mCursor = Attendee.getAttendeesListSortBy("");
		} else {
			mCursor = Attendee.getAttendeesByCategory(mCategoryName);
		}
		// The activity manages this cursor's lifecycle, so the cursor is not closed by hand here.
		startManagingCursor(mCursor);
		 showCursorCount(mCursor,"Attendee");
		 boolean showMessageButton = Message.isComponentEnabled();
		 mAttendeeAdapter = new AttendeeRowCursorAdapter2(this,mCursor, resourceId,true,QMActivity.hasDetailsComponent("AttendeeDetails"),showMessageButton);
		 mListView.setOnItemClickListener(onListClick);	
		 // Set directly on the list instead of through setListAdapter, so no empty-list message is
		 // configured.
		 mListView.setAdapter(mAttendeeAdapter);
	}
}
