/*
 * Builds one EventTab per configured tab and then opens the tab whose argument equals today's date
 * string. Each tab's intent carries the component index, the tab's argument, the resolved
 * background drawable id and the tab's position. qComponent is read directly, so it must already
 * be set when setTabs runs.
 */
package com.dralatix.conference.event;

import android.content.Intent;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.configuration.QMTab;

/**
 * Agenda as tabs: one EventTab per tab of the component, each listing the events of the date
 * given as the tab's argument. Opens on today's tab when there is one.
 */
public class ParentTabActivity extends QMTabActivity {

	private static final String TAG = ParentTabActivity.class.getSimpleName();

	/**
	 * The content view (a TabHost layout) must be set before this runs.
	 */
	@Override
	protected void setTabs() {
		// A component without tabs (EventsTabActivity only redirects) builds no tabs.
		if (qComponent.tabs == null) {
			return;
		}
		// getIdentifier returns 0 when no drawable of that name exists, so every tab then receives
		// 0 as componentBackground.
		int background = getResources().getIdentifier(qComponent.background, "drawable", getPackageName());
		int currentTab = 0;
		for (int i = 0; i < qComponent.tabs.size(); i++) {
			QMTab aTab = qComponent.tabs.get(i);
			Intent intent = new Intent(this, EventTab.class);
			intent.putExtra("component_index", getComponentIndex());
			intent.putExtra("componentArgument", aTab.argument);
			intent.putExtra("componentBackground", background);
			intent.putExtra("tab_order", i);
			addTab(i, aTab, intent);
			// If several tabs match today, the last one wins. If none matches, currentTab stays 0
			// and the first tab opens.
			if (DateTimeExtensions.getCurrentDateString().equals(aTab.argument)) {
				currentTab = i;
			}
		}
		getTabHost().setCurrentTab(currentTab);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
