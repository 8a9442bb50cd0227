package com.dralatix.conference.attendee.details;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Attendee;

/**
 * Base for tabbed attendee details. The attendee comes from the "ID" extra (a subclass may load
 * it before calling super.onCreate); each configured tab runs the activity named by its argument
 * with that attendee's _id.
 */
public class ParentTabDetailsActivity extends QMTabActivity {

	private static final String TAG = ParentTabDetailsActivity.class.getSimpleName();

	protected Attendee mAttendee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mAttendee == null) {
			mAttendee = new Attendee(getIntent().getExtras().getLong("ID"));
		}
	}

	@Override
	protected void setTabs() {
		TabHost tabHost = getTabHost();
		for (int i = 0; i < qComponent.tabs.size(); i++) {
			QMTab aTab = qComponent.tabs.get(i);
			TabHost.TabSpec aSpec = tabHost.newTabSpec("tag" + i);
			int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());
			try {
				aSpec.setIndicator(buildIndicator(aTab.title, drawable));
			} catch (Resources.NotFoundException e) {
				aSpec.setIndicator(buildIndicator(aTab.title, 0));
			}
			try {
				Intent intent = new Intent(this, Class.forName(aTab.argument.trim()));
				intent.putExtra("component_index", getComponentIndex());
				intent.putExtra("ID", mAttendee.getId());
				aSpec.setContent(intent);
				tabHost.addTab(aSpec);
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFoundException - " + aTab.argument + " Failed to load class from xml");
			}
		}
	}

	/**
	 * The screen is titled with the attendee's name.
	 */
	protected void bindContents() {
		QMCommon.setActivityTitle(this, qComponent, mAttendee.getFullName());
	}

	protected void styleViews() {
	}

	@Override
	protected String[] getAnalyticsParams() {
		return new String[] { mAttendee.getString("attendeeId") };
	}

	@Override
	protected void onDestroy() {
		mAttendee.invalidate();
		super.onDestroy();
	}
}
