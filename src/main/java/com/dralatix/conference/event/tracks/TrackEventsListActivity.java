/*
 * Lists the events of one track, whose id arrives in the launching intent, in a list with section
 * headers. onCreate reads the id, sets up a listener that opens EventDetails with the tapped row
 * id, then binds the list from a local database query. The cursor is replaced on each bind and
 * closed in onDestroy. The banner image is hidden, and the banner rotation calls are guarded
 * because mBanners is null unless it gets set.
 */
package com.dralatix.conference.event.tracks;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.event.adapter.EventHeaderRowAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Event;

import java.util.ArrayList;

public class TrackEventsListActivity extends QMListActivity implements
		RotatingBannerAds.BannerAdCallback {

	@SuppressWarnings("unused")
	private static final String TAG = TrackEventsListActivity.class
			.getSimpleName();

	private String mTrackId;
	private ListView listView;
	private Cursor mCursor;
	private ArrayList<Event> listOfEvents;
	private EventHeaderRowAdapter eventHeaderRowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);

		Bundle extra = this.getIntent().getExtras();
		// Requires the intent to carry extras with the track id; without any extras getExtras
		// returns null and this line throws.
		mTrackId = extra.getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);

		listView = (ListView) findViewById(R.id.listView);

		// Must be assigned before bindListViewContents, which attaches it to the list.
		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				b.putLong("ID", id);
				launchDetailsActivity(b,
						"EventDetails");

			}
		};

		mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);

		// Binding runs last, because it needs listView and onListClick to be set already.
		setupActivity();
		styleViews();
		bindContents();
		bindListViewContents(R.layout.events_row);

		mBannerAdImageView.setVisibility(View.GONE);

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

		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

	}

	/**
	 * Closes the old cursor, then queries the events of mTrackId and builds the header adapter
	 * from them. If building throws, the error is logged and the previous adapter, or null on the
	 * first call, is installed.
	 */
	@Override
	protected void bindListViewContents(int layout) {
		if (mCursor != null) {
			mCursor.close();
		}

		mCursor = Event.getEventTrackEvents(mTrackId);
		try {
			listOfEvents = Event.getEventsAndHeaders(mCursor,
					"eventDate", -1);
			eventHeaderRowAdapter = new EventHeaderRowAdapter(this, layout,
					R.layout.list_view_header, listOfEvents, true, Event.class,
					listView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setAdapter(eventHeaderRowAdapter);
		listView.setOnItemClickListener(onListClick);

	}

	private RotatingBannerAds mBanners;

	@Override
	public void onBannerAdClick(String bannerId, String title, String url) {

	}

	@Override
	public String getOnBannerAdClickAnalyticsEvent() {
		// The name reported to analytics when a banner on this screen is tapped.
		return "TrackEventsListingView";
	}

}
