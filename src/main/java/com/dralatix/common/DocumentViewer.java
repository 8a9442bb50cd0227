/*
 * Screen that loads one document URL into a WebView. onCreate reads the URL first, setupActivity
 * creates and configures the WebView, and bindContents then either refuses or loads the URL.
 * bindContents depends on that order because it uses mWebView. getViewerUrl decides from the
 * path's extension whether to wrap the URL in the online viewer's address.
 */
package com.dralatix.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows the document at the URL given as QMBundleKeys.DOCUMENT_VIEWER_DOC_URL (detail type
 * DocumentViewer, or started directly). Pages and images load as they are; office documents and
 * PDFs, which a WebView cannot draw, go through an online document viewer. Offline, or without a
 * URL, it tells the user and closes.
 */
public class DocumentViewer extends QMActivity {

	/** Online viewer that renders the document given by its "url" parameter as a web page. */
	private static final String ONLINE_VIEWER_URL = "https://docs.google.com/gview?embedded=true&url=";

	/**
	 * Compared with the lower-cased path after the query is removed, so "Report.PDF?v=2" matches
	 * ".pdf".
	 */
	private static final String[] DOCUMENT_EXTENSIONS = { ".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx" };

	private WebView mWebView;
	private String mDocumentUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer);

		Bundle extras = getIntent().getExtras();
		// Missing extras leave the URL null, and bindContents then shows a message and closes the
		// screen.
		mDocumentUrl = (extras != null) ? extras.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL) : null;

		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mWebView = (WebView) findViewById(R.id.infoView);
		WebSettings settings = mWebView.getSettings();
		// Wide viewport together with overview mode makes a page fit the screen width at first.
		// Zoom controls then let the user enlarge it.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The client turns the progress bar on when a page starts and off when it finishes,
		// including pages opened through links.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links inside the document open here, not in another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressBarVisible(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressBarVisible(false);
			}
		});
	}

	@Override
	protected void bindContents() {
		// TextUtils.isEmpty covers both a null and an empty URL.
		if (TextUtils.isEmpty(mDocumentUrl)) {
			ActivityUtility.showShortToastMessage(this, "No document url found");
			finish();
		} else if (!Globals.isOnline(this)) {
			ActivityUtility.showShortToastMessage(this,
					getResources().getString(R.string.missing_required_internet_prefix) + " view this document");
			finish();
		} else {
			// The URL is trimmed first, so surrounding spaces affect neither the extension test
			// nor the loaded address.
			mWebView.loadUrl(getViewerUrl(mDocumentUrl.trim()));
		}
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * The URL to load for a document: the online viewer's for PDFs and office files, the
	 * document's own otherwise.
	 */
	private static String getViewerUrl(String documentUrl) {
		// Lower-casing is used only for the extension test. The encoded or returned URL keeps its
		// original case.
		String path = documentUrl.toLowerCase();
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		for (String extension : DOCUMENT_EXTENSIONS) {
			if (path.endsWith(extension)) {
				try {
					return ONLINE_VIEWER_URL + URLEncoder.encode(documentUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Java guarantees UTF-8 support, so this fallback to the bare URL is
					// practically never taken.
					return documentUrl;
				}
			}
		}
		return documentUrl;
	}
}
