/*
 * Shows exhibitor categories at one of two levels, chosen in onCreate by whether the
 * "exhibitorCategory" extra is empty. With no category, setupActivity adds three header rows (All
 * Exhibitors, a divider, Categories), and firstLevel's listener sends position 0 to the full
 * listing and any other position to a category screen with category "all". With a category,
 * bindListViewContents loads exhibitors grouped by category, and secondLevel's listener opens the
 * listing filtered by the tapped row's category. The cursor is kept in a field so that a rebind
 * closes the previous one and onDestroy closes the last.
 */
package com.dralatix.conference.exhibitor;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.exhibitor.adapter.ExhibitorTracksRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorTracksActivity extends QMListActivity
{

	private ExhibitorTracksRowCursorAdapter cursorAdapter;
	private Cursor mCursor;
	private RotatingBannerAds mBanners;
	private String category = "";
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
		Bundle extra = getIntent().getExtras();
		// getExtras must return a bundle, so this screen has to be started with extras; a missing
		// key gives null, which isEmpty treats like an empty string, and that selects the first
		// level.
		category = extra.getString("exhibitorCategory");
		if(TextUtils.isEmpty(category)){
			onListClick = firstLevel();
		}
		else {
			onListClick = secondLevel();
		}
		mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
		mBannerAdImageView.setVisibility(View.GONE);
		// Header rows are added in setupActivity, ahead of setting the row layout that binds the
		// list.
		setupActivity();
		setRowContentView(R.layout.generic_row);
	}
	
	protected AdapterView.OnItemClickListener secondLevel() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					final int position, final long id) {
				Bundle mBundle = new Bundle();
				try {
					// id is the tapped row's id; the Exhibitor loaded for it supplies the category
					// used both as the listing filter and as the screen title, e.g. an exhibitor
					// with category "Software" opens ExhibitorsListing titled and filtered by
					// "Software".
					Exhibitor track = new Exhibitor(id);
					String exhibitorCategory = track.getString("category");
					mBundle.putString("exhibitorCategory", exhibitorCategory);
					mBundle.putString("activity_title", exhibitorCategory);
					launchDetailsActivity(mBundle, "ExhibitorsListing");
					QuickAnalytics.getInstance().reportEvent(exhibitorCategory,
							"");
					track.invalidate();
				} catch (Exception e) {
					Log.d("ExhibitorCategoriesView", e.getMessage());
				}
			}
		};
	}

	protected AdapterView.OnItemClickListener firstLevel() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					final int position, final long id) {
				Bundle mBundle = new Bundle();
				try {
					// first header row opens the full exhibitor listing
					if (position == 0) {
						mBundle.putString("activity_title", "All Exhibitors");
						launchDetailsActivity(mBundle, "ExhibitorsListing");
					} else {
						// Any position past 0, including the divider at 1 and Categories at 2,
						// lands here; "all" is non-empty, so when onCreate above reads it, the
						// second level is chosen.
						mBundle.putString("exhibitorCategory", "all");
						mBundle.putString("activity_title", "Exhibitor Categories");
						launchDetailsActivity(mBundle, "ExhibitorTracks");
					}
				} catch (Exception e) {
					Log.d("ExhibitorTracksView", e.getMessage());
				}
			}
		};
	}

		
	/**********************************************************************************************
	 *                                                                                            *
	 * VIEW METHODS                                                                               *
	 *                                                                                            *
	 **********************************************************************************************/

	@Override
	protected void setupActivity() {
		super.setupActivity();
		setBackground(R.drawable.bg_views_default);
		if(TextUtils.isEmpty(category)){
			LayoutInflater inflater = getLayoutInflater();
			// Headers reuse the generic row layout with the image hidden; added in this order they
			// occupy list positions 0, 1 and 2, which firstLevel's position check relies on.
			View scheduleView = inflater.inflate(R.layout.generic_row, null);
			TextView tv = (TextView) scheduleView.findViewById(R.id.generic_text);
			tv.setText("All Exhibitors");
			tv.setTextColor(QMDefaultStyleSheet.getTrackRowTitleColor());
			ImageView iv = (ImageView)scheduleView.findViewById(R.id.generic_image);
			iv.setVisibility(View.GONE);

			View categoriesView = inflater.inflate(R.layout.generic_row, null);
			TextView catTv = (TextView) categoriesView.findViewById(R.id.generic_text);
			catTv.setText("Categories");
			catTv.setTextColor(QMDefaultStyleSheet.getTrackRowTitleColor());
			ImageView catIv = (ImageView)categoriesView.findViewById(R.id.generic_image);
			catIv.setVisibility(View.GONE);

			View line = inflater.inflate(R.layout.line_divider, null);
			mListView.addHeaderView(scheduleView);
			mListView.addHeaderView(line);
			mListView.addHeaderView(categoriesView);
		}
	}

	@Override
	protected void bindListViewContents(int layout) {
		// Only the second level loads a cursor, and the category value is not passed to the query;
		// only its emptiness decides.
		if(!TextUtils.isEmpty(category)){
			// A rebind replaces the cursor, so the old one is closed first.
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = Exhibitor.getExhibitorsListGroupByCategory();
			cursorAdapter = new ExhibitorTracksRowCursorAdapter(this,
					mCursor, layout);
		}
		mListView.setAdapter(cursorAdapter);
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		if (mBanners != null) {
			mBanners.startRotate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBanners != null) {
			mBanners.stopRotate();
		}
	}

	@Override
	protected void onDestroy() {	
		// The cursor belongs to this activity and is closed here when the activity is destroyed.
		if(mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

}
