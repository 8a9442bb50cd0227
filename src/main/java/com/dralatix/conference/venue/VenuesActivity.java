/*
 * Lists the venues sorted by name in a sticky-header list. A tap opens the venue detail screen
 * with the tapped row's id under "ID". bindListViewContents attaches whatever onListClick holds at
 * that moment. For that reason, onCreate runs bindContents, which creates the listener, before
 * setRowContentView.
 */
package com.dralatix.conference.venue;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.venue.adapter.VenuesCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.Venue;

/**
 * The published venues by name, under their venue type; a tap opens the venue's details.
 */
public class VenuesActivity extends QMListActivity {
	private Cursor mCursor;
	private VenuesCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindContents();
		styleViews();
		setRowContentView(R.layout.venues_row);
	}

	@Override
	protected void bindListViewContents(int layout) {
		mCursor = Venue.getVenuesListOrderByName();
		// The adapter reads each row through mCursor, so the cursor must stay open while the list
		// is shown.
		mAdapter = new VenuesCursorAdapter(this, mCursor, layout, true);
		setListAdapter(mAdapter, getString(R.string.venueInfoEmpty));
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		// Only builds the listener; bindListViewContents is what sets it on the list.
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id is the cursor row's _id, which ParentDetailsActivity reads back under
				// "ID" to load the venue.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, QMDetailComponent.VENUE_TYPE);
			}
		};
	}
}
