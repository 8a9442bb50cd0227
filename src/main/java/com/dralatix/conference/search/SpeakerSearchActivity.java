/*
 * Speaker search with two scopes. setupAdapters creates the speaker adapter in name mode during
 * super.onCreate. The scope button builds a fresh QuickAction on each tap with Name and Company
 * items. Picking an item changes the hint, clears the text, records the scope in mCurrentState and
 * switches the adapter's search type. Rows open the speaker with their row id.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

/**
 * Speaker search (detail SpeakerSearch), opened by the speaker list's search: speakers whose name
 * or, in the company scope, whose company holds the text. A tapped row opens SpeakerDetails.
 */
public class SpeakerSearchActivity extends SearchActivity {

	private static final String TAG = SpeakerSearchActivity.class.getSimpleName();

	/**
	 * Reuses the adapter's name constant, so the state value and the adapter's search type agree.
	 */
	public static final int SEARCH_NAME = ParentRowCursorAdapter.SHOW_NAME;
	/**
	 * Passed to the adapter as the company search type.
	 */
	public static final int SEARCH_COMPANY = 1;

	private static final String HINT_SEARCH_NAME = "Search";
	private static final String HINT_SEARCH_COMPANY = "Search by Company";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchEditText.setHint(HINT_SEARCH_NAME);
		// Set after super.onCreate, which has already put the adapter in name mode.
		mCurrentState = SEARCH_NAME;
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				// Kept in the base field so the item handler, finishSearchView and onDestroy can
				// dismiss it.
				currentQuickActionBar = qa;
				qa.addActionItem(buildActionItem("Name", HINT_SEARCH_NAME, SEARCH_NAME));
				qa.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY, SEARCH_COMPANY));
				qa.show();
			}
		});
	}

	private ActionItem buildActionItem(String title, final String searchHint, final int searchState) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEditText.setHint(searchHint);
				// Clearing the text fires the text watcher, which filters with "" before the
				// search type changes two lines below.
				mSearchEditText.setText("");
				currentQuickActionBar.dismiss();
				mCurrentState = searchState;
				// mCurrentAdapter is non-null here, because setupAdapters always assigns it before
				// any scope item can be tapped.
				mCurrentAdapter.setSearchType(searchState);
			}
		});
		return item;
	}

	@Override
	public void setupAdapters() {
		// A null cursor keeps the list empty until the first filter runs.
		mCurrentAdapter = new SpeakerRowCursorAdapter(this, null, R.layout.speakers_row, mSearchListView);
		mCurrentAdapter.setSearchType(SEARCH_NAME);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SpeakerDetails");
			}
		};
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
