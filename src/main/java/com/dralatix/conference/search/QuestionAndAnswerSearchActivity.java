/*
 * Fills in SearchActivity's hooks for session search. setupAdapters gives a cursor adapter with no
 * cursor, so the list stays empty until typing runs the adapter's filter. A tapped row's id is
 * passed as "ID" to QuestionAndAnswerDetails.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.questionAndAnswer.QuestionAndAnswerRowCursorAdapter;

/**
 * Searches the titles of the sessions that take questions; a row opens the question form for that
 * session.
 */
public class QuestionAndAnswerSearchActivity extends SearchActivity {

	private static final String TAG = QuestionAndAnswerSearchActivity.class.getSimpleName();

	private static final String HINT_SEARCH_TITLES = "Search sessions";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hint is set after super.onCreate, because mSearchEditText is assigned there.
		mSearchEditText.setHint(HINT_SEARCH_TITLES);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle params = new Bundle();
				// id is the row id that the cursor adapter reports for the tapped row.
				params.putLong("ID", id);
				launchDetailsActivity(params, "QuestionAndAnswerDetails");
			}
		};
	}

	/**
	 * Title is the only scope, so the scope button stays hidden.
	 */
	@Override
	public void setupActionItems() {
		mSearchScopeButton.setVisibility(View.GONE);
	}

	@Override
	public void setupAdapters() {
		mCurrentAdapter = new QuestionAndAnswerRowCursorAdapter(this, null, R.layout.list_subtitle_row);
	}

	/**
	 * Nothing needs binding or styling beyond what SearchActivity already does.
	 */
	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
