/*
 * Handles taps on the speaker category list of SpeakerListActivity. Position 0 opens the
 * unfiltered speaker listing. Any other position loads the Speaker for the clicked row id and
 * opens the listing filtered by that speaker's category, with the category as the screen title. It
 * then reports the category as an analytics event. Exceptions are caught and logged at debug
 * level, so a failed lookup leaves the user on the list.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.model.Speaker;

class SpeakerListItemClickListener implements AdapterView.OnItemClickListener {
    final SpeakerListActivity activity; 

    SpeakerListItemClickListener(SpeakerListActivity listActivity) {
    	activity = listActivity;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle b = new Bundle();

		try {
			if (position == 0) {
				// All Speakers Item was selected... 
				b.putString("activity_title", "All Speakers");
				activity.launchDetailsActivity(null, "SpeakersListingsView");

			} else {
				// The adapter's row id selects the record whose category value filters the
				// listing.
				Speaker speaker = new Speaker(id);

				b.putString("category", speaker.getString("category"));
				b.putString("activity_title", speaker.getString("category"));

				activity.launchDetailsActivity(b, "SpeakersListingsView");
				QuickAnalytics.getInstance().reportEvent(speaker.getString("category"), "");
				// Invalidated only after the category has been read for both the bundle and the
				// analytics event.
				speaker.invalidate();
			}
		} catch (Exception e) {
			Log.d("TracksView", e.getMessage());
		}
	}

 

}
