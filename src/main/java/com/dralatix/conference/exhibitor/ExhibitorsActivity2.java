/*
 * Lists exhibitors sorted by company through a sectioned adapter built from an in-memory list
 * rather than directly from the cursor. bindListViewContents loads the cursor, shows its count,
 * converts it into Exhibitor objects and hands that list, the header_row layout and the list view
 * to ExhibitorRowHeaderAdapter. Replacing the inherited onListClick after super.onCreate makes
 * taps look up the exhibitor by position in that list.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowHeaderAdapter;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

public class ExhibitorsActivity2 extends ParentActivity
{

	private ArrayList<Exhibitor> mExhibitors;
	private ExhibitorRowHeaderAdapter mAdapter;
	
	/**********************************************************************************************
	 *                                                                                            *
	 * SYSTEM METHODS                                                                             *
	 *                                                                                            *
	 **********************************************************************************************
	 * @see android.app.Activity#onCreate(Bundle) */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mExhibitors directly, e.g. position 3 opens the exhibitor at
				// index 3 and passes its "_id" column value as "ID", instead of the listener's id
				// argument.
				Exhibitor ex = mExhibitors.get(position);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", ex.getLong("_id"));
				launchDetailsActivity(bundle, "ExhibitorDetails");
			}
		};
		setupActivity();
		setRowContentView(R.layout.exhibitor_row);
	}
	
		
		
		
	/**********************************************************************************************
	 *                                                                                            *
	 * CONTENT METHODS                                                                            *
	 *                                                                                            *
	 **********************************************************************************************/
	@Override
	protected void bindListViewContents(int layout) {

		// The cursor goes into the inherited field so that ParentActivity.onDestroy closes it.
		mCursor = Exhibitor.getExhibitorsListSortedByCompany();
		super.showCursorCount(mCursor, "Exhibitors");
		mExhibitors = Exhibitor.getExhibitors(mCursor);
		mAdapter = new ExhibitorRowHeaderAdapter(this, layout, R.layout.header_row, mExhibitors, true, Exhibitor.class, mListView);
		mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onListClick);
	}
	
}
