package com.dralatix.conference.attendee;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

/**
 * Base class for the attendee list screens: it supplies the row click to details, search launch,
 * an unsorted default query and cursor cleanup.
 */
public class ParentActivity extends QMListActivity {
	
	protected Cursor mCursor;
	private AttendeeRowCursorAdapter mAttendeeAdapter;
	protected boolean mAllowImageInRow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before subclasses bind the list, because their bindListViewContents attaches
		// this listener.
		onListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				Bundle data = new Bundle();
				data.putLong("ID", id);
				launchDetailsActivity(data,"AttendeeDetails");
			}
		};
		// ShowImage defaults to true when the argument is missing or cannot be parsed.
		mAllowImageInRow = TextUtility.parseString(qComponent.getArgument("ShowImage"),true);

	}
	
	@Override
	public void launchSearchView() {
		// Search opens without a transition animation.
		launchDetailsActivity(null, "AttendeeSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}
	
	@Override
	protected void bindListViewContents(int resourceId) {
		mCursor = Attendee.getAttendeesListSortBy("");
		showCursorCount(mCursor,"Attendee");
		mAttendeeAdapter = new AttendeeRowCursorAdapter(this,mCursor, resourceId,mListView,hasDetailsComponent("AttendeeDetails"),mAllowImageInRow);
		setListAdapter(mAttendeeAdapter,"No Attendees Found");
		mListView.setOnItemClickListener(onListClick);	
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void bindContents() {
		
	}

	@Override
	protected void styleViews() {
	}
	
	@Override
	public void onRightMiddleBarButtonClick(Context c, String t) {
		launchSearchView();
	}
	
	@Override
	public void onCenterMiddleBarButtonClick(Context context, String buttonTitle) {
		launchDetailsActivity(null, "ContactSharesListing");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked because subclasses may never assign this inherited cursor.
		if (mCursor != null) {
			mCursor.close();
		}
	}

}
