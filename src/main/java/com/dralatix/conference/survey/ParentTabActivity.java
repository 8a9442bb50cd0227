package com.dralatix.conference.survey;

import com.dralatix.qmactivity.QMTabActivity;

/**
 * Tab host for survey lists: one tab per configured tab of the component, running SurveysTab
 * unless the tab or component names another class (QMTabActivity.addComponentTabs); the tab's
 * argument is a survey category such as all_poll. Subclasses set a layout for getNumberOfTabs(),
 * then call setupActivity() and setTabs().
 */
public class ParentTabActivity extends QMTabActivity {

	private static final String TAG = ParentTabActivity.class.getSimpleName();

	@Override
	protected void setTabs() {
		addComponentTabs(SurveysTab.class);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
