/*
 * Tabbed venue detail screen: it sets the venue_tab_details layout, tints the header bar if the
 * layout has one, then runs setupActivity, setTabs, bindContents and styleViews in that order,
 * since setTabs needs the tab host that setupActivity finds.
 */
package com.dralatix.conference.venue.details;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

public class VenueDetailsTabActivity extends ParentTabDetailsActivity {

	private static final String TAG = VenueDetailsTabActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.venue_tab_details);
		
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerBarLayout);
		if(headerLayout != null) {
			headerLayout.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		}

		setupActivity();

		setTabs();

		bindContents();

		styleViews();
	}
}
