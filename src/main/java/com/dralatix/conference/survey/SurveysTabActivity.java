/*
 * Tabbed survey screen that picks its list layout from getNumberOfTabs() for 2 to 5 tabs, then
 * runs setupActivity and setTabs in that order. Any other tab count sets no content view in this
 * class.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;

/**
 * A Tab Layout with a ListView of surveys, laid out for the number of tabs.
 */
public class SurveysTabActivity extends ParentTabActivity {

	private static final String TAG = SurveysTabActivity.class.getSimpleName();

	protected EventRowCursorAdapter eventRowAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch (getNumberOfTabs()) {
		case 2:
			setContentView(R.layout.list_view_two_tabs);
			break;
		case 3:
			setContentView(R.layout.list_view_three_tabs);
			break;
		case 4:
			setContentView(R.layout.list_view_four_tabs);
			break;
		case 5:
			setContentView(R.layout.list_view_five_tabs);
			break;
		}

        setupActivity();
        setTabs();
    }

	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

}
