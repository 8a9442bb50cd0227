/*
 * Fills the tab host with the component's tabs, using AttendeeTab as the default class. The bind
 * and style hooks are empty, so each tab draws its own content.
 */
package com.dralatix.conference.attendee;

import com.dralatix.qmactivity.QMTabActivity;

/**
 * Tab host for attendee lists: one tab per configured tab of the component, running AttendeeTab
 * unless the tab or component names another class (QMTabActivity.addComponentTabs). Subclasses
 * set a layout for getNumberOfTabs(), then call setupActivity() and setTabs().
 */
public class ParentTabActivity extends QMTabActivity {

	private static final String TAG = ParentTabActivity.class.getSimpleName();

	@Override
	protected void setTabs() {
		addComponentTabs(AttendeeTab.class);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
