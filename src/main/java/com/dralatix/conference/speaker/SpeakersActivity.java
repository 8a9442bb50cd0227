/*
 * Lists speakers, either all of them sorted by name or only those in a category passed through the
 * intent extras. onCreate reads the optional category, sets the sticky list layout, runs
 * setupActivity, and then binds the list with the speakers_row layout.
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;

public class SpeakersActivity extends ParentActivity {

	private Cursor mCursor;
	SpeakerRowCursorAdapter mSpeakerAdapter;

	/**
	 * The empty default selects the unfiltered, name-sorted query when there are no extras. A
	 * missing category key makes getString return null, which TextUtils.isEmpty treats the same
	 * way.
	 */
	private String mCategoryName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getExtras() != null)
		 mCategoryName = getIntent().getExtras()
				.getString("category");

		setContentView(R.layout.list_view_sticky);

		setupActivity();
		
		bindListViewContents(R.layout.speakers_row);

	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		if (TextUtils.isEmpty(mCategoryName)) {
			mCursor = Speaker.getSpeakersListSortedByName();
		} else {
			mCursor = Speaker.getSpeakersByCategory(mCategoryName);
		}

		// Reports the result count as a debug message, for example "12 speakers found".
		if (mCursor.getCount() == 0) {
			ActivityUtility.showDebugMessage(this,
					"No speakers found in the database");
		} else {
			ActivityUtility.showDebugMessage(this, mCursor.getCount()
					+ " speakers found");
		}

		mSpeakerAdapter = new SpeakerRowCursorAdapter(this, mCursor, rowLayout,
				mListView);
		mListView.setAdapter(mSpeakerAdapter);
		mListView.setOnItemClickListener(onListClick);
		mListView.requestFocus();
	}

}
