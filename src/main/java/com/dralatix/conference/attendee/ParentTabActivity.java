package com.dralatix.conference.attendee;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TabHost;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.qmactivity.QMTabActivity;

/**
 * Tab host for attendee lists: one tab per configured tab of the component. Each tab runs the
 * activity named by the tab's tabClass, else by the component argument GeneralTabClass, else
 * AttendeeTab; it gets the tab's argument as "componentArgument" and this component's index.
 * Subclasses set a layout for getNumberOfTabs(), then call setupActivity() and setTabs().
 */
public class ParentTabActivity extends QMTabActivity {

	private static final String TAG = ParentTabActivity.class.getSimpleName();

	protected int getNumberOfTabs() {
		return (qComponent != null && qComponent.tabs != null) ? qComponent.tabs.size() : 0;
	}

	@Override
	protected void setTabs() {
		TabHost tabHost = getTabHost();
		String generalTabClass = qComponent.getArgument(QMComponent.ARG_TAB_CLASS);
		for (int i = 0; i < getNumberOfTabs(); i++) {
			QMTab aTab = qComponent.tabs.get(i);
			String className = AttendeeTab.class.getName();
			if (!TextUtils.isEmpty(aTab.tabClass)) {
				className = aTab.tabClass.trim();
			} else if (!TextUtils.isEmpty(generalTabClass)) {
				className = generalTabClass.trim();
			}

			TabHost.TabSpec aSpec = tabHost.newTabSpec("tag" + i);
			// An icon name that matches no drawable gives 0; the indicator is then built without one.
			int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());
			try {
				aSpec.setIndicator(buildIndicator(aTab.title, drawable));
			} catch (Resources.NotFoundException e) {
				aSpec.setIndicator(buildIndicator(aTab.title, 0));
			}

			try {
				Intent intent = new Intent(this, Class.forName(className));
				intent.putExtra("componentArgument", aTab.argument);
				intent.putExtra("component_index", getComponentIndex());
				aSpec.setContent(intent);
				tabHost.addTab(aSpec);
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFoundException - " + className + " Failed to load class from xml");
			}
		}
	}

	protected void bindContents() {
	}

	protected void styleViews() {
	}
}
