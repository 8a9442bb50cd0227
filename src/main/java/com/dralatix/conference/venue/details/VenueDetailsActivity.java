/*
 * Venue detail screen built on ParentDetailsActivity: it sets the venue_details layout, then
 * finds, fills and styles the views in that order, hides the map when the device is offline, and
 * leaves the left and center bar buttons empty.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;

public class VenueDetailsActivity extends ParentDetailsActivity {

	protected Button mapButton;

	// /////////////////////////////////////////
	// Activity Cycle
	// /////////////////////////////////////////
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.venue_details);

		setupActivity();

		bindContents();

		styleViews();

		// hide mapView if no connection
		if (!Globals.isOnline(this)) {
			Toast.makeText(this, "Network connectivity is required to load maps.",
					Toast.LENGTH_SHORT).show();
			mapView.setVisibility(View.GONE);
		}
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
