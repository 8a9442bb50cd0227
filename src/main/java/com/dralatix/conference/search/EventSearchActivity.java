/*
 * Searches events by title and opens EventDetails for the chosen row. The hint is fixed to a
 * single title search, and setupAdapters builds an event adapter that shows dates. onResume
 * reapplies any text already in the search field, so the list is filtered again when the user
 * comes back to the screen.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class EventSearchActivity extends SearchActivity {

	public static final String TAG = EventSearchActivity.class.getSimpleName();
	
	public static final int SEARCH_TITLE = 0;

	private static final String HINT_SEARCH_TITLES = "Search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchEditText.setHint(HINT_SEARCH_TITLES);
	}

	@Override
	protected void onResume() {
		// An empty field skips filtering, leaving the list as the adapter already holds it.
		super.onResume();
		String enteredText = mSearchEditText.getText().toString();
		if (!TextUtils.isEmpty(enteredText)) {
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle params = new Bundle();
				params.putLong("ID", id);
				launchDetailsActivity(params, "EventDetails");
			}
		};
	}

	@Override
	public void setupActionItems() {
		// The listener is still registered, but the button is hidden just below, so only the title
		// scope set in setupAdapters is in use.
		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				currentQuickActionBar = qa;
				qa.addActionItem(buildActionItem("Title", HINT_SEARCH_TITLES,
						SEARCH_TITLE, mCurrentAdapter));
				qa.show();
			}
		});

		mSearchScopeButton.setVisibility(View.GONE);
	}

	private ActionItem buildActionItem(final String title,
			final String searchHint, final int searchState,
			final QMCursorAdapter adapter) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEditText.setHint(searchHint);
				mSearchEditText.setText("");
				currentQuickActionBar.dismiss();
				mCurrentState = searchState;
				mCurrentAdapter = adapter;
				EventRowCursorAdapter adapter = (EventRowCursorAdapter) mCurrentAdapter;
				adapter.setSearchType(mCurrentState);
				mSearchListView
						.setOnItemClickListener(getListItemClickListener());
			}
		});
		return item;
	}

	@Override
	public void setupAdapters() {
		// Starts with a null cursor, title search, and a date shown in each row.
		mCurrentAdapter = new EventRowCursorAdapter(this, null,
				R.layout.events_row);
		((EventRowCursorAdapter) mCurrentAdapter)
				.setSearchType(SEARCH_TITLE);
		((EventRowCursorAdapter) mCurrentAdapter).setShowDate(true);
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}
}
