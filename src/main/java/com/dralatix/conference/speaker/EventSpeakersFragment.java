/*
 * Shows the speakers of a single event without section headers. onCreate reads the event's row ID
 * from the launching intent's extras and builds the Event, then runs setupActivity and
 * setRowContentView and hides the header bar. bindListViewContents queries speakers by the event's
 * eventId field and installs the adapter with a "No Speakers Found" empty message. onDestroy
 * closes the cursor and invalidates the event.
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;

public class EventSpeakersFragment extends ParentActivity {

	private Event mEvent;
	private Cursor mCursor;

	private SpeakerRowCursorAdapter mSpeakerAdapter;

	@Override
	public String[] getAnalyticsParams() {
		// The analytics label for this screen. shouldReportAnalytics returns false below.
		return new String[] { "Speaker Tab" };
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);

		Bundle b = this.getIntent().getExtras();
		// The intent must carry extras, or getExtras returns null here. A missing ID key yields 0.
		long _id = b.getLong("ID");

		// mEvent has to exist before bindListViewContents runs, because the query reads its
		// eventId.
		mEvent = new Event(_id);

		setupActivity();

		setRowContentView(R.layout.speakers_row);

		ViewGroup header = (ViewGroup) findViewById(R.id.headerBarLayout);
		header.setVisibility(View.GONE);

	}

	@Override
	protected void setBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
			mCursor = Speaker.getSpeakersByEventId(mEvent
					.getString("eventId"));

		mSpeakerAdapter = new SpeakerRowCursorAdapter(this, mCursor, rowLayout,
				mListView);
		// Section headers are turned off because every row belongs to the same event.
		mSpeakerAdapter.setShowHeaders(false);
		setListAdapter(mSpeakerAdapter, "No Speakers Found");
		mListView.setOnItemClickListener(onListClick);
		mListView.requestFocus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
		if (mEvent != null) {
			mEvent.invalidate();
		}
	}
}
