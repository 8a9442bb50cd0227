/*
 * Fragment form of the all-speakers list. getFragmentLayout supplies the sticky list layout.
 * onCreateView lets the base class build mView, then finds the ListView and binds speakers sorted
 * by name. Tapping a row opens the speaker details screen with that row's id. onDestroy closes the
 * cursor.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;

public class SpeakersFragment extends QMListFragment{
	
	@Override
	protected int getFragmentLayout(){
		return R.layout.list_view_sticky;
	}

	// Adapters
	private SpeakerRowCursorAdapter mSpeakerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// This must run before binding, because it assigns the mListView that bindListViewContents
		// uses.
		setupFragment(mView);
		
		bindListViewContents(R.layout.speakers_row);
		
		return mView;
	}
	
	@Override
	protected void setupFragment(View v) {
		super.setupFragment(v);
		
		mListView = (ListView) v.findViewById(R.id.listView);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Invalidate Cursor
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		
		// Create adapter for Speakers sorted alphabetically by ascending speaker name order
		mCursor = Speaker.getSpeakersListSortedByName();
		if (mCursor.getCount() == 0) {
			ActivityUtility.showDebugMessage(getActivity(), "No speakers found in the database");
		} else {
			ActivityUtility.showDebugMessage(getActivity(), mCursor.getCount() + " speakers found");
		}

		// The adapter gets the list view as well as the cursor and row layout.
		mSpeakerAdapter = new SpeakerRowCursorAdapter(mContext, mCursor, rowLayout,
				mListView);
		mListView.setAdapter(mSpeakerAdapter);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			// Go to the selected speaker's details
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// The id the adapter reports for the tapped row is passed under the key ID.
				b.putLong("ID", id);
				launchDetailsActivity(b, "SpeakerDetails");
			}
		};
	}
}
