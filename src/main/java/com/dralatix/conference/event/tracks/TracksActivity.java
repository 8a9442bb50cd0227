/*
 * Lists all tracks from the local database below two fixed rows: a "Full Agenda" row and a
 * "Business Discipline" label. Tapping the first row opens the event listing without a track.
 * Tapping a track loads it by row id, opens the same listing with its objectId and title, and
 * reports its title to analytics. The header rows are added in setupActivity before any adapter is
 * set. Each bind replaces the track cursor, and the last one is closed in onDestroy.
 */
package com.dralatix.conference.event.tracks;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.event.tracks.adapter.TracksRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;

public class TracksActivity extends QMListActivity {

	private Cursor mCursor;
	private RotatingBannerAds mBanners;
	private TracksRowCursorAdapter cursorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				try {

					// Position 0 is the "Full Agenda" header row
					if (position == 0) {
						b.putString("activity_title", "Full Agenda");
						launchDetailsActivity(b,
								"EventsListing");
					} else {
						// For track rows the id comes from the cursor adapter, so it is the
						// Track's row id. The Track is invalidated once its fields have been
						// copied into the bundle.
						Track track = new Track(id);
						b.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID,
								track.getObjectId());
						b.putString("activity_title",
								track.getString("title"));
						launchDetailsActivity(b,
								"EventsListing");
						QuickAnalytics.getInstance().reportEvent(
								track.getString("title"), "");
						track.invalidate();
					}

				} catch (Exception e) {
					// Any failure in loading the track or launching the screen is only logged
					// under "TracksView".
					Log.d("TracksView", e.getMessage());
				}
			}

		};

		mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
		mBannerAdImageView.setVisibility(View.GONE);
		setupActivity();
		setRowContentView(R.layout.generic_row);

	}

	/**
	 * Headers are added before an adapter is set, which ListView requires on older Android
	 * versions.
	 */
	@Override
	protected void setupActivity() {
		super.setupActivity();
		setBackground(R.drawable.bg_views_default);

		LayoutInflater inflater = getLayoutInflater();
		// Add a "Full Agenda" header row without its image
		View scheduleView = inflater.inflate(R.layout.generic_row, null);
		TextView tv = (TextView) scheduleView.findViewById(R.id.generic_text);
		tv.setText("Full Agenda");
		tv.setTextColor(QMDefaultStyleSheet.getTextRowTitleColor());
		ImageView iv = (ImageView) scheduleView.findViewById(R.id.generic_image);
		iv.setVisibility(View.GONE);
		mListView.addHeaderView(scheduleView);
		// Add a header with the Business Discipline
		View header = inflater.inflate(R.layout.header_row, null);
		tv = (TextView) header.findViewById(R.id.headerTextView);
		tv.setText("Business Discipline");
		// The section label header is not selectable, so only rows below it open a track.
		header.setClickable(false);
		// With both headers in place, position 0 is Full Agenda, position 1 is this label, and the
		// first track sits at position 2.
		mListView.addHeaderView(header, null, false);

	}

	/**
	 * Closes the previous cursor, reads all tracks and wraps them in a new adapter that uses the
	 * given row layout.
	 */
	@Override
	protected void bindListViewContents(int layout) {
		if (mCursor != null) {
			mCursor.close();
		}

		mCursor = Track.getAllTracks();

		cursorAdapter = new TracksRowCursorAdapter(this, mCursor, layout);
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

		if (mBanners != null)
			mBanners.startRotate();

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mBanners != null)
			mBanners.stopRotate();
	}

	@Override
	protected void onDestroy() {

		// The final cursor is closed before the activity is torn down.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

}
