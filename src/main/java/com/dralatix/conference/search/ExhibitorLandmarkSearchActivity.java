/*
 * Searches exhibitors and resolves the chosen exhibitor to its map landmark. Launch extras set the
 * hint, mCurrentState and whether the screen was started for a result. setupActionItems and
 * setupAdapters put the adapter into landmark-by-company search, and a popup can switch it to
 * landmark-by-booth. A picked row either returns the landmark id to the caller or opens
 * InteractiveMapDetails for that landmark, and onDestroy closes mCursor when it is set.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;

public class ExhibitorLandmarkSearchActivity extends SearchActivity {

	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
	public static final int SEARCH_BOOTH_NUMBER = 3;
	public static final int SEARCH_PRODUCT = 4;
	/**
	 * The landmark states 10 and 11 are the ones the popup and setupAdapters use; 0 to 3 are only
	 * read from the launch extra.
	 */
	public static final int SEARCH_LANDMARK_BY_COMPANY = 10;
	public static final int SEARCH_LANDMARK_BY_BOOTH_NUMBER = 11;

	private static final String HINT_SEARCH_COMPANY = "Search";
	private static final String HINT_SEARCH_COUNTRY = "Search Country";
	private static final String HINT_SEARCH_PRODUCT_ORIGIN = "Search Product Origin";
	private static final String HINT_SEARCH_BOOTH_NUMBER = "Search Booth No.";
	private static final String HINT_SEARCH_PRODUCT = "Search Product";
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Index 4 (product) and any other unlisted value hit the default branch: the hint
			// stays as it was, but the index is still stored.
			if (extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
				int index = extras.getInt(QMBundleKeys.SEARCH_INDEX);
				switch (index) {
				case SEARCH_COMPANY:
					mSearchEditText.setHint(HINT_SEARCH_COMPANY);
					break;
				case SEARCH_COUNTRY:
					mSearchEditText.setHint(HINT_SEARCH_COUNTRY);
					break;
				case SEARCH_LOCATION:
					mSearchEditText.setHint(HINT_SEARCH_PRODUCT_ORIGIN);
					break;
				case SEARCH_BOOTH_NUMBER:
					mSearchEditText.setHint(HINT_SEARCH_BOOTH_NUMBER);
					break;

				default:
					break;
				}
				mCurrentState = index;
			}

			// Set only when extras exist; without extras, isCalledForReturn keeps whatever value
			// it already had.
			isCalledForReturn = extras.getBoolean(
					"activityIsCalledForReturn", false);
		} else {
			mSearchEditText.setHint(HINT_SEARCH_COMPANY);
			mCurrentState = 0;
		}
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {

		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row ids are exhibitor ids. For example, row 42 loads Exhibitor 42, reads its
				// exhibitorId string and looks up the exhibitor landmark for it, and that
				// landmark's own id is what is passed on under "ID".
				if (isCalledForReturn) {

					Exhibitor qExhibitor = new Exhibitor(id);
					// In return mode the lookup is limited to the active map; the other branch
					// looks up the landmark without a map.
					Landmark qLandmark = new Landmark(
							Landmark.getLandmarkByTableAndId(
									Landmark.TABLE_EXHIBITOR,
									qExhibitor
											.getString("exhibitorId"),
									Map.getActiveMap()));

					Bundle params = new Bundle();
					params.putLong("ID", qLandmark.getId());
					// The id is added to the launching intent, which is then returned as the
					// result before finishSearchView closes the screen; both models are
					// invalidated after that.
					getIntent().putExtras(params);
					setResult(RESULT_OK, getIntent());
					finishSearchView();

					qLandmark.invalidate();
					qExhibitor.invalidate();
				} else {
					Exhibitor qExhibitor = new Exhibitor(id);
					Landmark qLandmark = new Landmark(
							Landmark.getLandmarkByTableAndId(
									Landmark.TABLE_EXHIBITOR,
									qExhibitor
											.getString("exhibitorId")));

					Bundle params = new Bundle();
					params.putLong("ID", qLandmark.getId());
					launchDetailsActivity(params, "InteractiveMapDetails");

				}
			}
		};

		return onListClick;
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				currentQuickActionBar = qa;
				qa.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY,
						SEARCH_LANDMARK_BY_COMPANY));
				qa.addActionItem(buildActionItem("Booth", HINT_SEARCH_BOOTH_NUMBER,
						SEARCH_LANDMARK_BY_BOOTH_NUMBER));
				qa.show();
			}
		});
		// Sets the company-landmark defaults for the hint and state, matching the search type that
		// setupAdapters gives the adapter.
		mSearchEditText.setHint("Company");
		mCurrentState = SEARCH_LANDMARK_BY_COMPANY;
	}

	private ActionItem buildActionItem(final String title, final String searchHint,
			final int searchState) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEditText.setHint(searchHint);
				mSearchEditText.setText("");
				currentQuickActionBar.dismiss();
				mCurrentState = searchState;
				// The cast requires mCurrentAdapter to still be the ExhibitorRowCursorAdapter
				// created in setupAdapters.
				ExhibitorRowCursorAdapter adapter = (ExhibitorRowCursorAdapter) mCurrentAdapter;
				adapter.setSearchType(searchState);
			}
		});
		return item;
	}

	@Override
	public void setupAdapters() {
		// mCursor is never assigned in this class, so the adapter starts without a cursor.
		mCurrentAdapter = new ExhibitorRowCursorAdapter(this, mCursor,
				R.layout.exhibitor_row, 1,
				QMActivity.hasDetailsComponent("ExhibitorDetails"));
		mCurrentAdapter.setSearchType(SEARCH_LANDMARK_BY_COMPANY);
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void onDestroy() {
		// Closes mCursor only when one exists, before handing off to super.onDestroy.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
