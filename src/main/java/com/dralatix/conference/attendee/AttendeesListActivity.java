package com.dralatix.conference.attendee;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeCategoryRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;

public class AttendeesListActivity extends QMListActivity {
	

	private Cursor mCursor;
	private AttendeeCategoryRowCursorAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras are built but not passed; the listing is launched with null extras.
		Bundle extras = new Bundle();
		extras.putString("activity_title", "All Attendees");
		// Forwards straight to the attendee listing and closes itself.
		launchDetailsActivity(null,"AttendeesListing");
		// The activity closes right after forwarding, so setupActivity and the category list never
		// get a chance to show.
		finish();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		LayoutInflater li = getLayoutInflater();
		
		View headerItem = li.inflate(R.layout.generic_row,null);
		TextView tv = (TextView) headerItem.findViewById(R.id.generic_text);
		tv.setText("All Attendees");
		tv.setTextColor(QMDefaultStyleSheet.getTextRowTitleColor());
		ImageView img = (ImageView) headerItem.findViewById(R.id.generic_image);
		img.setVisibility(View.GONE);
		mListView.addHeaderView(headerItem);
		
		View header = li.inflate(R.layout.header_row,null);
		((TextView) header.findViewById(R.id.headerTextView)).setText("Categories");
		mListView.addHeaderView(header);
	}

	@Override
	protected void bindListViewContents(int layoutId) {
		
		mCursor = Attendee.getAttendeeCategory();
		mAdapter = new AttendeeCategoryRowCursorAdapter(this,mCursor,layoutId);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the cursor is only set if bindListViewContents ran.
		if (mCursor != null) {
			mCursor.close();
		}		
	}

}
