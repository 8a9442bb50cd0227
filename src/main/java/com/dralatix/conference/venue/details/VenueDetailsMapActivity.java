/*
 * Map-only variant of the venue detail screen: it reuses the venue_details layout but hides the
 * info block and every text view, turns off analytics reporting and leaves the left and center bar
 * buttons empty.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;

public class VenueDetailsMapActivity extends ParentDetailsActivity {

	private static String TAG = VenueDetailsMapActivity.class.getSimpleName(); 
	
	private View venueDetailsInfoLayout;
	
	// /////////////////////////////////////////
	// Activity Cycle
	// /////////////////////////////////////////
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.venue_details);

		setupActivity();

		// setupActivity must run first so these views are found; each is hidden on top of the
		// already hidden info layout.
		mName.setVisibility(View.GONE);
		mAddress.setVisibility(View.GONE);
		mCityState.setVisibility(View.GONE);
		mPhone.setVisibility(View.GONE);
		mWebsite.setVisibility(View.GONE);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		venueDetailsInfoLayout = findViewById(R.id.venueDetailsInfoLayout);
		venueDetailsInfoLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

	@Override
	public void setLeftMiddleBarButton(Context c, String title) {
		//leave blank
	}

	@Override
	public void setCenterMiddleBarButton(Context c, String title) {
		//leave blank
	}
}
