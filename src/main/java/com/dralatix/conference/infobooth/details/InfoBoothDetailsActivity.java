/*
 * Shows one info booth in a web view. initializeInfoBooth builds the booth from the intent's "ID"
 * extra the first time any of onCreate, onStart or bindContents needs it. A booth with a URL loads
 * that page and gets refresh, back and forward buttons. A booth without one renders its HTML
 * "content" instead. setupActivity installs a WebViewClient that sends tapped links to the browser
 * or another app, and hands non-tap loads to a fresh web activity. File downloads are keyed by
 * "InfoBoothDetails" and the record id, and analytics report the booth's "infoBoothId".
 */
package com.dralatix.conference.infobooth.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.details.QMDetailsWebActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class InfoBoothDetailsActivity extends QMDetailsWebActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initializeInfoBooth();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart reads mDetailObject right below, so it makes sure the object exists; the call
		// does nothing once it is set.
		initializeInfoBooth();
		String url = ((InfoBooth) mDetailObject).getInfoBoothUrl();
		if (!TextUtils.isEmpty(url)) {
			this.leftMiddleBarButton
					.setBackgroundResource(R.drawable.button_refresh_selector);
			this.centerMiddleBarButton
					.setBackgroundResource(R.drawable.button_arrow_left_selector);
			this.rightMiddleBarButton
					.setBackgroundResource(R.drawable.button_arrow_right_selector);

			// Each of the three buttons forwards to its matching bar-button handler with a null
			// context and title.
			leftMiddleBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftMiddleBarButtonClick(null, null);
				}

			});
			centerMiddleBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCenterMiddleBarButtonClick(null, null);
				}

			});
			rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightMiddleBarButtonClick(null, null);
				}

			});
			// The buttons are made visible only when the booth has a URL; otherwise their
			// visibility is left as it was.
			TextUtility.setViewVisibility(View.VISIBLE, leftMiddleBarButton,
					centerMiddleBarButton, rightMiddleBarButton);
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {

				// A null hit test or a type of 0 (UNKNOWN_TYPE) goes to the else branch and is
				// treated as a redirect.
				if (view.getHitTestResult() != null
						&& view.getHitTestResult().getType() > 0) { // This
																	// means a
																	// link was
																	// clicked

					if (url.startsWith("http:") || url.startsWith("https:")) {
						// http and https go to the device browser; any other scheme, such as
						// mailto: or tel:, is offered to an app that handles ACTION_VIEW for it.
						ActivityUtility
								.openInDeviceBrowser(
										InfoBoothDetailsActivity.this, url);
					} else {
						Intent launchIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						try {
							InfoBoothDetailsActivity.this.startActivity(launchIntent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles this scheme; the tap is ignored.
						}
					}
				} else { // This is not a link click, but may be a load of a
							// page due to redirect
					InfoBoothDetailsActivity.this.finish();
					// On a redirect this screen closes and the target URL opens in a separate web
					// view activity.
					InfoBoothDetailsActivity.this.launchDetailsActivity(QMWebActivity.setBundleForQMWebActivity(
										false, true, true, true, null, url, null), "WebView");
																									
				}

				// Returning true in every branch stops this WebView from loading the URL itself.
				return true;
			}
		});
	}

	@Override
	protected void bindContents() {
		initializeInfoBooth();
		String url = ((InfoBooth) mDetailObject).getInfoBoothUrl();
		// A URL takes priority: when one is set, the "content" field is not read at all.
		if (!TextUtils.isEmpty(url)) {

			loadUrlInWebview(webView, url);
			setWebviewClientToHandleUrlClicksToStayInApp();

		} else {

			String content = mDetailObject.getString("content");

			if (!TextUtils.isEmpty(content)) {
				// If the content sets its own background-color, or the component has a background,
				// the web view is made transparent so that background shows through; otherwise it
				// is white.
				if (content.contains("background-color")
						|| !TextUtils.isEmpty(qComponent.background)) {
					webView.setBackgroundColor(0x00000000); // set transparent
				} else {
					webView.setBackgroundColor(Color.WHITE);
				}

				// The last argument is true when the content lacks a literal "<html>" tag; the
				// check is case-sensitive, so "<HTML>" counts as lacking it.
				TextUtility.setTextInWebView(webView, content,
						Globals.STYLE.SECONDARY_RGB_COLOR, !content
								.contains("<html>"));

			}
			// Browser link handling is set even when the content is empty.
			setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
		}
		// Runs in both the URL and the content branch.
		checkForPreviousFileDownloader();

	}

	@Override
	protected String getFileDownloadComponentType() {
		return "InfoBoothDetails";
	}

	@Override
	protected long getFileDownloadComponentDetailId() {
		return mDetailObject.getId();
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}

	@Override
	public String[] getAnalyticsParams() {
		String id = mDetailObject.getString("infoBoothId");
		return new String[] { id };
	}

	/**
	 * Builds the booth once from the intent's "ID" long extra; later calls keep the existing
	 * object. Bundle.getLong returns 0 when the key is absent.
	 */
	private void initializeInfoBooth() {
		if (mDetailObject == null) {
			Bundle bundle = this.getIntent().getExtras();
			long _id = bundle.getLong("ID");
			mDetailObject = new InfoBooth(_id);
		}
	}
}
