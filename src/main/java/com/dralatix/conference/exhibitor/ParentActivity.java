/*
 * Base screen for the exhibitor lists: it installs a default click listener that opens
 * ExhibitorDetails with the tapped row's id under "ID", binds a company-sorted exhibitor cursor,
 * and closes that cursor on destroy. mCursor is protected, so subclasses that load their own
 * cursor into it get the same cleanup. Subclasses can replace onListClick after calling
 * super.onCreate, because the listener set here is only a default.
 */
package com.dralatix.conference.exhibitor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.search.ExhibitorSearchActivity;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Exhibitor;

public class ParentActivity extends QMListActivity {

	protected Cursor mCursor;

	/**********************************************************************************************
	 * 
	 * SYSTEM METHODS
	 * 
	 **********************************************************************************************/
	/** @see android.app.Activity#onCreate(Bundle) */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// id is the adapter's row id for the tapped row, passed on unchanged.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "ExhibitorDetails");
			}
		};
	}

	@Override
	protected void setBackground() {
		setBackgroundColor(android.graphics.Color.WHITE);
	}

	/**********************************************************************************************
	 *                                                                                            *
	 * CONTENT METHODS *
	 * 
	 **********************************************************************************************/
	@Override
	protected void bindListViewContents(int layout) {
		mCursor = Exhibitor.getExhibitorsListSortedByCompany();
		super.showCursorCount(mCursor, "Exhibitors");
		ExhibitorRowCursorAdapter cursorAdapter = new ExhibitorRowCursorAdapter(
				this, mCursor, layout, 1,
				hasDetailsComponent("ExhibitorDetails"));
		mListView.setAdapter(cursorAdapter);
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCursor is still null when the list was never bound.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	protected void launchSearchView() {
		Intent i = new Intent(this, ExhibitorSearchActivity.class);
		// Search opens without a transition animation.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

}
