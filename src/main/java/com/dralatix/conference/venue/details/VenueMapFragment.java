/*
 * Shows a static map of the venue under a "Map" header as the content of a tab. onCreate sets the
 * layout, loads the venue from the extra "ID", then finds the views, styles them and binds them in
 * that order. A tap on the map opens the full map detail, passing the same row id on.
 */
package com.dralatix.conference.venue.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Map tab of the tabbed venue details (an activity, as tab content): a static map of the venue
 * with the row id in the extra "ID". Tapping it opens the full map (detail VenueMapDetails).
 */
public class VenueMapFragment extends QMDetailsActivity {

	private static final String TAG = VenueMapFragment.class.getSimpleName();

	private ImageButton mMapButton;
	private View mSectionHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_details_map_fragment);
		mDetailObject = new Venue(getIntent().getExtras().getLong("ID"));
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mMapButton = (ImageButton) findViewById(R.id.venueMapIB);
		mSectionHeaderView = findViewById(R.id.venueMapHeaderSection);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		TextUtility.setSectionHeaderView(mSectionHeaderView, "Map", QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 3);
		// Built by ParentDetailsActivity at the same 600 by 300, so both screens ask for the same
		// image.
		String url = ParentDetailsActivity.getStaticMapUrl(mDetailObject, 600, 300);
		// The progress bar shows while AQuery loads the image, which is cached and scaled to the
		// window width. The placeholder shows if loading fails.
		new AQuery(this).id(mMapButton).progress(R.id.venueMapProgressBar)
				.image(url, true, true, ActivityUtility.getWindowWidth(this), R.drawable.image_photo_placeholder);

		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// getId is the venue's row id, passed on under "ID" as these tabs receive it.
				bundle.putLong("ID", mDetailObject.getId());
				launchDetailsActivity(bundle, "VenueMapDetails");
			}
		});
	}

	/**
	 * The tab host reports the tab changes.
	 */
	@Override
	public boolean shouldReportAnalytics() {
		// The tab host reports instead, so showing this tab sends no report of its own.
		return false;
	}
}
