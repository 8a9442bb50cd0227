/*
 * Event info screen on a transparent background. It shows the description layout, or the inherited
 * empty-text view when the description is empty, and always hides the speaker header. Analytics
 * reporting is turned off, though a parameter is still supplied.
 */
package com.dralatix.conference.event.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;

public class EventInfoFragment extends ParentDetailsActivity {
	private View mDescriptionLayout;
	private View mSpeakerHeaderView;
	
	@Override
	protected void setBackground() {
		// Overrides the inherited background with a transparent one.
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_info1);
        setupActivity();
        bindContents();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		mDescriptionLayout = findViewById(R.id.eventDetailDescriptionLayout);
		mSpeakerHeaderView = findViewById(R.id.headerTextView);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		
		// A null or empty "description" swaps the description block for mEmptyTextView; the two
		// are always set to opposite visibility.
		if (TextUtils.isEmpty(mDetailObject.getString("description"))) {
			mDescriptionLayout.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		} else {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		}
		// The speaker header is hidden in both cases.
		mSpeakerHeaderView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Names this screen "Info Tab" for analytics, although shouldReportAnalytics returns
		// false.
		return new String[] { "Info Tab" };
	}

}
