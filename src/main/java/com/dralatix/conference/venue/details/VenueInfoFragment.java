/*
 * Shows the venue's HTML description under a "Description" header as the content of a tab, even
 * though the class is an Activity. onCreate sets the layout, loads the venue from the extra "ID",
 * then runs setupActivity, styleViews and bindContents in that order, because bindContents needs
 * both the views and the venue. Every link followed in the web view is reported to analytics and
 * opened in the device browser instead of inside the tab.
 */
package com.dralatix.conference.venue.details;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Info tab of the tabbed venue details (an activity, as tab content): the description (HTML) of
 * the venue with the row id in the extra "ID"; its links open in the device browser.
 */
public class VenueInfoFragment extends QMDetailsActivity {

	private static final String TAG = VenueInfoFragment.class.getSimpleName();

	private WebView mWebView;
	private View mSectionHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmwebview_info_fragment);
		// Must be set before bindContents, which reads its description.
		mDetailObject = new Venue(getIntent().getExtras().getLong("ID"));
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mWebView = (WebView) findViewById(R.id.qmWebViewWebView);
		mSectionHeaderView = findViewById(R.id.qmWebViewHeaderSection);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				reportAnalytics("VenueWebSite", mDetailObject.getObjectId());
				ActivityUtility.openInDeviceBrowser(VenueInfoFragment.this, url);
				// Returning true keeps the web view from loading the link itself.
				return true;
			}
		});
	}

	@Override
	protected void styleViews() {
		// 0 is fully transparent, so the screen's background shows behind the description.
		mWebView.setBackgroundColor(0);
	}

	@Override
	protected void bindContents() {
		TextUtility.setSectionHeaderView(mSectionHeaderView, "Description", QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 3);
		// The HTML is drawn in the secondary text colour.
		TextUtility.setTextInWebView(mWebView, mDetailObject.getString("description"), Globals.STYLE.SECONDARY_RGB_COLOR);
	}

	/**
	 * The tab host reports the tab changes.
	 */
	@Override
	public boolean shouldReportAnalytics() {
		// Returning false keeps this tab from reporting itself when it is shown.
		return false;
	}
}
