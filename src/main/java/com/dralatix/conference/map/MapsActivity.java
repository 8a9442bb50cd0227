/*
 * Lists every map record from the database through a cursor adapter and opens the interactive map
 * details screen for the tapped row. bindContents builds the click listener, and
 * bindListViewContents attaches it when it binds the list.
 */
package com.dralatix.conference.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.map.adapter.MapsCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Map;

public class MapsActivity extends QMListActivity{
	private Cursor mCursor;
	private MapsCursorAdapter mAdapter;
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
	protected  void bindListViewContents(int layout){
		mCursor = Map.getAllMap();
		mAdapter = new MapsCursorAdapter(this, mCursor, layout, true);
		// The message is what the list shows when the cursor has no rows.
		setListAdapter(mAdapter, "There are currently no maps available. Please check back again later.");
		mListView.setOnItemClickListener(onListClick);
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id from the cursor loads the map, and only its object id is passed on in
				// the bundle to the details screen.
				Map qMap = new Map(id);
				Bundle bundle = new Bundle();
				bundle.putString("activeRecordObjectID", qMap.getObjectId());
				qMap.invalidate();
				launchDetailsActivity(bundle, "InteractiveMapDetails");
			}
		};
	}
	
}
