package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;

/**
 * Sponsor search by company name, opened by the sponsor list's search button. There is one scope
 * only, so the scope button is hidden; a tapped row opens SponsorDetails.
 */
public class SponsorSearchActivity extends SearchActivity {

	private static final String TAG = SponsorSearchActivity.class.getSimpleName();

	public static final int SEARCH_NAME = 0;

	private static final String HINT_SEARCH_NAME = "Search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchEditText.setHint(HINT_SEARCH_NAME);
		mCurrentState = SEARCH_NAME;
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton.setVisibility(View.GONE);
	}

	@Override
	public void setupAdapters() {
		// A null cursor keeps the list empty until the first filter runs.
		mCurrentAdapter = new SponsorRowCursorAdapter(this, null, R.layout.sponsors_row, true, true);
		mCurrentAdapter.setSearchType(SEARCH_NAME);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SponsorDetails");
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
