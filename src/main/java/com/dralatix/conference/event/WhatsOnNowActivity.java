/*
 * Lists the events happening now, or starting within a configured number of minutes, instead of a
 * single day's events. It uses its own cursor and adapter fields, refilled each time the list is
 * bound.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Event;

public class WhatsOnNowActivity extends ParentActivity{
	
	private final static String TAG = WhatsOnNowActivity.class.getSimpleName();
    private Cursor mCursor;
    private EventRowCursorAdapter mEventAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The events_row layout is set again on every resume.
		setRowContentView(R.layout.events_row);
	}
	
	@Override
    protected void bindListViewContents(int rowId){
		// Missing or non-numeric PlusTimeInterval values leave the look-ahead at 0 minutes.
		int plusMins = 0;
		try {
			plusMins = Integer.parseInt(qComponent.getArgument("PlusTimeInterval"));
		} catch (Exception e) { }
		mCursor = Event.getEventsWhatsOnNow(plusMins);
		if (mEventAdapter == null) {
			// The empty-state title, subtext and background are set only when the adapter is first
			// created.
			String title = LocalizedString.getString(this, "",R.string.WhatsOn_emptyMessage);
			String subtext = LocalizedString.getString(this, "",R.string.WhatsOn_emptySubtext);
			mEventAdapter = new EventRowCursorAdapter(this, mCursor, rowId);
			setListAdapter(mEventAdapter, R.drawable.bg_whats_on, title, subtext);
		} else {
			mEventAdapter.changeCursor(mCursor);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This closes the cursor from the latest bind in this class.
		mCursor.close();
	}

}
