package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.start.ApplicationStart;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Web pages: a page component whose Literal names an address, links in a page, files it offers,
 * and what it does offline.
 */
@RunWith(RobolectricTestRunner.class)
public class QMWebActivityTest {

	private ConferenceServer mServer;

	@Test
	public void thePageComponentLoadsTheAddressItsLiteralNames() throws Exception {
		String url = serve("/files/programme.html", "<html><body>Programme</body></html>");
		Activity page = openProgramme();
		// The shadow records the last URL given to the WebView, which should be the literal's
		// address.
		assertEquals(url, Shadows.shadowOf(webView(page)).getLastLoadedUrl());
		// ShowNavigation: refresh, back and forward
		assertEquals(View.VISIBLE, page.findViewById(R.id.leftMiddleBarButton).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rightMiddleBarButton).getVisibility());
		// on the first page refresh works and back has nowhere to go
		WebView webView = webView(page);
		// Reporting 100% progress marks the page loaded. The bar then enables refresh (left) and
		// leaves back (center) disabled.
		Shadows.shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertTrue(page.findViewById(R.id.leftMiddleBarButton).isEnabled());
		assertFalse(page.findViewById(R.id.centerMiddleBarButton).isEnabled());
		// a page followed from it is still shown when the screen comes back
		webView.loadUrl(url + "?next");
		// Calling onRestart and onStart by reflection stands for the screen coming back. The
		// WebView must keep the followed page rather than reload the literal's address.
		ReflectionHelpers.callInstanceMethod(page, "onRestart");
		ReflectionHelpers.callInstanceMethod(page, "onStart");
		assertEquals(url + "?next", Shadows.shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void mailAndPhoneLinksOpenTheirApps() throws Exception {
		serve("/files/programme.html", "<a href=\"mailto:desk@example.org\">desk</a>");
		Activity page = openProgramme();
		WebView webView = webView(page);
		Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:desk@example.org");
		// A mailto link starts a wrapping intent whose EXTRA_INTENT holds the mail intent with the
		// address in EXTRA_EMAIL.
		Intent mail = (Intent) Shadows.shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("desk@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A tel link starts ACTION_DIAL directly with the same URI.
		Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5550100");
		Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void aFileThePageOffersIsSavedAndOpened() throws Exception {
		serve("/files/programme.html", "<a href=\"/files/menu.pdf\">menu</a>");
		String file = mServer.getBaseUrl() + "/files/menu.pdf";
		mServer.putFile("/files/menu.pdf", "Soup of the day".getBytes(StandardCharsets.UTF_8));
		final Activity page = openProgramme();
		// The content length passed is 15, the byte count of "Soup of the day".
		Shadows.shadowOf(webView(page)).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 15);
		// The page finishes once the file is saved, then opens it with ACTION_VIEW on a local path
		// whose bytes match those served.
		TestApp.waitFor(TestApp.finishing(page));
		Intent open = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("Soup of the day", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aDocumentForTheBrowserOpensInTheDocumentViewer() throws Exception {
		mServer = TestApp.server("{}");
		ApplicationStart home = TestApp.start();
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, mServer.getBaseUrl() + "/files/agenda.pdf");
		// With the browser flag, the page finishes at once and hands the same URL to
		// DocumentViewer.
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, true);
		home.launchDetailsActivity(bundle, "WebView");
		Activity page = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		assertTrue(page.isFinishing());
		Intent viewer = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(DocumentViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(mServer.getBaseUrl() + "/files/agenda.pdf", viewer.getStringExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL));
	}

	@Test
	public void offlineThePageClosesAndSaysSo() throws Exception {
		serve("/files/programme.html", "<html><body>Programme</body></html>");
		ApplicationStart home = TestApp.start();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; the page then finishes at once and shows a toast
		// ending "load this page".
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity page = TestApp.tap(home, "Programme");
		assertTrue(page.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("load this page"));
	}

	/** Serves the page at the path and names its address in the programme's Literal. */
	private String serve(String path, String html) throws Exception {
		mServer = TestApp.server("{}");
		mServer.putFile(path, html.getBytes(StandardCharsets.UTF_8));
		String url = mServer.getBaseUrl() + path;
		// AndroidStr of the programmePage literal holds the address that the Programme page loads.
		mServer.putRow("Literals", new JSONObject().put("literalId", "l1").put("literalKey", "programmePage").put("AndroidStr", url));
		return url;
	}

	private Activity openProgramme() throws Exception {
		return TestApp.tap(TestApp.start(), "Programme");
	}

	private static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.qmWebViewWebView);
	}
}
