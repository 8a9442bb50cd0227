/*
 * Shows a venue's details above a tab host whose tabs come from the configured tab list, each tab
 * launching its own activity for the same venue. onCreate loads the Venue from the intent's "ID"
 * extra; a subclass then calls setupActivity to find the views and tab host, setTabs to fill the
 * tabs, and bindContents and styleViews to fill and style the header. The map button, the phone
 * and website links and tab changes all read the same venue record to open documents or report
 * analytics.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Sets no content view of its own, so a subclass must call setContentView before setupActivity, or
 * the view lookups find nothing.
 */
public abstract class ParentTabDetailsActivity extends QMDetailsTabActivity implements
		TabHost.OnTabChangeListener, TextUtility.TextUtilsCallback {

	private static final String TAG = ParentTabDetailsActivity.class
			.getSimpleName();

	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;
	protected Button mRightBarButtonMap;

	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The launching intent must carry extras; if the "ID" key is missing, getLong returns its
		// default of 0.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Venue(_id);
	}

	@Override
	protected void setupActivity() {

		super.setupActivity();

		// The tab host is kept here because setTabs adds every tab through it, so setTabs has to
		// run after this method.
		mTabHost = super.getTabHost();
		mTabWidget = super.getTabWidget();

		mName = (TextView) findViewById(R.id.venueDetailsName);
		mAddress = (TextView) findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) findViewById(R.id.venueDetailsWebsite);

		mRightBarButtonMap = (Button) findViewById(R.id.rightMiddleBarButton);
	}

	protected void styleViews() {
		mName.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mAddress.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mCityState.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

		// The name is drawn two units above the default size, so a default of 16 becomes 18, and
		// in bold so it stands out from the address lines.
		TextUtility.setTextSize(mName,
				QMDefaultStyleSheet.getDefaultTextSize() + 2);
		mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextSize(mAddress,
				QMDefaultStyleSheet.getDefaultTextSize());
		mAddress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextSize(mCityState,
				QMDefaultStyleSheet.getDefaultTextSize());
		mCityState.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	protected void bindContents() {
		mName.setText(mDetailObject.getString("name"));
		mAddress.setText(mDetailObject.getString("address"));

		// The middle argument already carries its separators, so city "Austin", state "TX" and zip
		// "78701" pass ", TX 78701" as the middle part.
		String addressLine = TextUtility.formatAddress(
				mDetailObject.getString("city"), ", "
						+ mDetailObject.getString("state") + " "
						+ mDetailObject.getString("zip"),
				mDetailObject.getString("country"));

		mCityState.setText(addressLine);

		// setup the clickable phone number view
		TextUtility
				.setClickablePhoneNumberTextView(
						mPhone,
						"Call",
						mDetailObject.getString("phone"),
						QMDefaultStyleSheet.getButtonTextColor(),
						this, false, true, this);

		// setup the clickable website view
		TextUtility
				.setClickableTextViewToURL(mWebsite, "Website",
						mDetailObject.getString("website"),
						QMDefaultStyleSheet.getButtonTextColor(),
						this, false, this);

        // The website view is set up first and only then hidden when the venue has no website, so
        // an empty value leaves no blank link.
        if(TextUtils.isEmpty(mDetailObject.getString("website"))) {
            mWebsite.setVisibility(View.GONE);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		// The map button is hidden only when both map sources are empty; either one is enough for
		// onRightMiddleBarButtonClick to open something.
		if (TextUtils.isEmpty(mDetailObject.getString("AndroidUrl"))
				&& TextUtils.isEmpty(mDetailObject.getString("map"))) {
			mRightBarButtonMap.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTabs() {
		// add tabs to the tabhost here

		int size = qComponent.tabs.size();

		for (int i = 0; i < size; i++) {
			QMTab aTab = qComponent.tabs.get(i);

			// create the tab spec from each QMTab object
			TabHost.TabSpec aSpec = mTabHost.newTabSpec("tag" + i);
			// getIdentifier returns 0 when no drawable has that name; if building the indicator
			// throws NotFoundException, it is rebuilt with 0 as the icon.
			int drawable = getResources().getIdentifier(aTab.icon, "drawable",
					getPackageName());
			try {

				aSpec.setIndicator(buildIndicator(aTab.title, drawable));
			} catch (Resources.NotFoundException e) {
				aSpec.setIndicator(buildIndicator(aTab.title, 0));
			}

			try {
				double venueLatitude = 0;
				double venueLongitude = 0;

				// A map tab needs usable coordinates: text that fails to parse, such as an empty
				// value, counts as 0, and the tab is skipped only when both are 0, so latitude
				// 40.7 with longitude 0 still shows it.
				if (aTab.argument.trim().equals(
						VenueMapFragment.class.getName())) {
					try {
						venueLatitude = Double
								.parseDouble(mDetailObject
										.getString("latitude"));
						venueLongitude = Double
								.parseDouble(mDetailObject
										.getString("longitude"));
					} catch (Exception e) {
						venueLatitude = 0;
						venueLongitude = 0;
					}

					if ((venueLatitude == 0 && venueLongitude == 0)) {

						continue;
					}
				} else if (aTab.argument.trim().equals(
						VenueInfoFragment.class.getName())) {
					// An info tab is dropped when the venue has no description; tabs of any other
					// class are added without a check.
					if (TextUtils.isEmpty(mDetailObject
							.getString("description"))) {
						continue;
					}
				}

				// The tab's activity class comes from the configured name and receives the
				// component index and the venue id so it can load the same record.
				Class<?> classToLoad = Class.forName(aTab.argument.trim());
				Intent intent = null;

				intent = new Intent(this, classToLoad);
				Bundle b = new Bundle();
				b.putInt("component_index", getComponentIndex());
				b.putLong("ID", mDetailObject.getId());
				intent.putExtras(b);
				aSpec.setContent(intent);
				mTabHost.addTab(aSpec);

			} catch (ClassNotFoundException e) {
				// A class that cannot be loaded costs only that tab; the loop goes on with the
				// next one.
				ActivityUtility.showDebugMessage(this,
						"ClassNotFoundException - " + aTab.argument
								+ "Failed to load class from xml");

			}
		}

		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {

		// Only the ids "tag0" and "tag1" report analytics; any other tab reports nothing.
		if (tabId.equals("tag0")) {
			reportAnalytics("VenueDetailsView", mDetailObject.getObjectId(),
					"Map Tab");
		} else if (tabId.equals("tag1")) {
			reportAnalytics("VenueDetailsView", mDetailObject.getObjectId(),
					"Info Tab");
		}

	}

	@Override
	protected String[] getAnalyticsParams() {
		// Pairs the venue's venueId with "Map Tab" as the analytics parameters.
		String[] params = { mDetailObject.getString("venueId"), "Map Tab" };
		return params;
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// AndroidUrl takes precedence and map is the fallback; the chosen URL opens in
		// DocumentViewer.
		String url = mDetailObject.getString("AndroidUrl");
		if (TextUtils.isEmpty(url)) {
			url = mDetailObject.getString("map");
		}
		Intent myIntent = new Intent(this, DocumentViewer.class);
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
		myIntent.putExtras(bundle);
		this.startActivity(myIntent);
	}

	@Override
	public void emailClicked(String email) {
		reportAnalytics("VenueComposeEmailView", mDetailObject.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone", mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite", mDetailObject.getObjectId());
	}
}
