package com.dralatix.conference.attendee;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.model.Attendee;

class AttendeeCategoryClickListener implements AdapterView.OnItemClickListener {
	final AttendeesListActivity activity;

	AttendeeCategoryClickListener(AttendeesListActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle extras = new Bundle();
		try {
			// Position 0 is the All Attendees header and opens the full listing without extras.
			if (position == 0) {
				extras.putString("activity_title", "All Attendees");
				activity.launchDetailsActivity(null,"AttendeesListing");
			} else {
				// The row id selects the attendee record whose category names the filter and the
				// screen title.
				Attendee attendee = new Attendee(id);
				extras.putString("category",
						attendee.getString("category"));
				extras.putString("activity_title",
						attendee.getString("category"));
				activity.launchDetailsActivity(extras,"AttendeesListing");
				QuickAnalytics.getInstance().reportEvent(
						attendee.getString("category"),"");
				// Skipped when launching or reporting throws, because the catch block sits
				// outside.
				attendee.invalidate();
			}
		} catch (Exception ex) {
			// Only the exception message is logged under this tag; getMessage can return null.
			Log.d("TracksView", ex.getMessage());
		}
	}
}
