/*
 * Lists the exhibitors of one category, taken from the "exhibitorCategory" extra, in rows that
 * include a logo. It keeps the inherited click handling and changes only the query and the adapter
 * used by bindListViewContents.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorsActivityWithLogo extends ParentActivity {

	private String mCategory = "";
	
	/**********************************************************************************************
	 * 
	 * SYSTEM METHODS
	 * 
	 **********************************************************************************************/

	/** @see android.app.Activity#onCreate(Bundle) */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate, so mCategory holds the extra before any other setup runs;
		// getExtras must not return null here.
		mCategory = getIntent().getExtras().getString("exhibitorCategory");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		setRowContentView(R.layout.exhibitor_row_with_logo);
	}

	/**********************************************************************************************
	 *                                                                                            *
	 * CONTENT METHODS *
	 * 
	 **********************************************************************************************/
	@Override
	protected void bindListViewContents(int layout) {

		// The query result is stored in the inherited mCursor, which onDestroy below closes.
		mCursor = Exhibitor.getExhibitorsListSortedByCategory(mCategory);
		super.showCursorCount(mCursor, "Exhibitors");
		ExhibitorRowCursorAdapterWithLogo cursorAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor,
				layout, 1);
		mListView.setAdapter(cursorAdapter);
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}

}
