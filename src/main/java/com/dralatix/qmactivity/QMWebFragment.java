/*
 * Shows one piece of content in a WebView, either a web address loaded over the network or a
 * string drawn inline, chosen from the fragment's argument bundle. onCreate stores the arguments
 * and layout. onCreateView then runs setupFragment, styleViews and bindContents in that order, so
 * the WebView exists and has JavaScript on before any content is bound. bindContents picks the
 * content string, then either hands it to the device browser or installs a link-handling
 * WebViewClient and loads it. setMenuVisibility(true) runs bindContents again once the view
 * exists, so the content is reloaded each time.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMWebFragment extends QMFragment {


	/**
	 * Found in setupFragment and null until then, which setMenuVisibility checks before rebinding.
	 */
	protected WebView webView;
	/**
	 * Argument bundle captured in onCreate; bindContents reads its flags and content keys on every
	 * call.
	 */
	private Bundle bundle;

    /**
     * The context is stored directly on the fragment, and the arguments become the bundle that
     * bindContents reads.
     */
    public static QMWebFragment newInstance(Context context, Bundle arguments) {
        QMWebFragment fragment = new QMWebFragment();
        fragment.mContext = context;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Set after super.onCreate, so a subclass can overwrite it in its own onCreate after
	    // calling this one.
	    mLayout = R.layout.qmwebview;
	    bundle = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = super.onCreateView(inflater, container, savedInstanceState);
	    setupFragment(view);
	    styleViews();
	    bindContents();
	    return view;
	}

    @Override
	public void setMenuVisibility(boolean menuVisible) {
	    super.setMenuVisibility(menuVisible);

	    // This can be called before the view exists; the null check skips rebinding until
	    // setupFragment has found the WebView.
	    if(menuVisible && webView !=null){
	        bindContents();
    	}
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
		webView = (WebView) view.findViewById(R.id.qmWebViewWebView);
	    webView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView webView, int progress) {
	            // Does nothing in the default implementation
	        }
	    });
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    // JavaScript is switched on here, before bindContents runs, so both inline and remote
	    // content load with it enabled.
	    enableJavascriptForWebView(true);
	}

    @Override
    protected void styleViews() {}

    @Override
    protected void bindContents() {
	    super.bindContents();

	    String contentUrl = null;

	    // All three flags default to false, so a bundle without them renders the content inline in
	    // the WebView.
	    boolean openInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
	    boolean loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
	    boolean zoomingEnabled = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);

	    if (!android.text.TextUtils.isEmpty(contentUrl)) {
	    	if(android.text.TextUtils.isEmpty(contentUrl)) {
	    		contentUrl = qComponent.extra;
	    	}
	    } else {
	    	// Sources in priority order: the component's extra, then the URL key (any value, via
	    	// toString), then the content key, else the empty string, which the branches below
	    	// treat as nothing to show.
	    	if (qComponent != null && !android.text.TextUtils.isEmpty(qComponent.extra)) {
	        	contentUrl = qComponent.extra;
	        } else if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)){
	        	contentUrl = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
	        } else if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
	    		contentUrl = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
	    	} else {
	        	contentUrl = "";
	        }
	    }

	    // Opening in the device browser skips the WebView, its client and the zoom setting
	    // entirely.
	    if (openInDeviceBrowser) {

	    	if(!TextUtils.isEmpty(contentUrl)) {
	    		launchInDeviceBrowser(contentUrl);
	    	}

	    } else {

	    	// With an empty string nothing is loaded and the WebView keeps whatever client it had
	    	// before.
	    	if(loadFromWeb) {
	    		if(!TextUtils.isEmpty(contentUrl)) {
	    			setWebviewClientToHandleUrlClicksToStayInApp();
	    			loadUrlInWebview(webView, contentUrl);
	    		}
	    	} else {
	    		// Inline mode installs the link client even when the content is empty.
	    		setWebviewClientToHandleUrlClicksToStayInApp();
	    		// Fully transparent ARGB, so the layout behind the WebView shows through the
	    		// inline content.
	    		webView.setBackgroundColor(0x00000000);
	    		if(!TextUtils.isEmpty(contentUrl)) {
	    			// Here the string is page content rather than an address, drawn with the
	    			// secondary style colour.
	    			TextUtility.setTextInWebView(webView, contentUrl, Globals.STYLE.SECONDARY_RGB_COLOR, false);
	    		}
	    	}

	    	// Zoom is only ever switched on; a later bind with the flag false leaves earlier zoom
	    	// settings in place.
	    	if(zoomingEnabled) {
	    		enableZooming();
	    	}

	    }
	}

    private void loadUrlInWebview(WebView webview, String urlToLoad){
        if(!urlToLoad.contains("http")){
            urlToLoad ="http://"+urlToLoad;
        }
        // The check ignores case, and the changed user agent and DOM storage stay set for every
        // later load in this WebView.
        if(urlToLoad.toLowerCase().contains("twitter") || urlToLoad.toLowerCase().contains("linkedin")){
            //use a tablet user agent and DOM storage for these sites
            webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
            webview.getSettings().setDomStorageEnabled(true);
        }
        // When offline nothing is loaded, and a short toast says that an internet connection is
        // required.
        if(Globals.isOnline(getActivity())){
            webview.loadUrl(urlToLoad);
        }else{
            ActivityUtility.showShortToastMessage(mContext, getString(R.string.missing_required_internet));
        }
    }

	private void launchInDeviceBrowser(String url) {
	}

	/**
	 * Turns on built-in zoom controls; with a wide viewport and overview mode the page first opens
	 * zoomed out to fit its width.
	 */
	private void enableZooming() {
		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}

	protected void setWebviewClientToHandleUrlClicksToStayInApp() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto: and tel: links open the e-mail composer and the dialler. Returning true
				// keeps every other clicked link inside this WebView, routed back through the same
				// prefix and online checks.
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					ActivityUtility.showEmailComposer(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody());
				} else if (url.startsWith("tel:")) {
					ActivityUtility.dialNumber(getActivity(), Uri.parse(url));
				} else {
					loadUrlInWebview(view, url);
				}
				return true;
			}
		});
	}

	protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser() {
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {

		    	    // WebView's unknown hit type is 0, so a positive type means the touch landed
		    	    // on a recognised element such as a link, which goes to the device browser;
		    	    // loads with no such hit, such as redirects, stay here.
		    	    if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
		            ActivityUtility.openInDeviceBrowser(getActivity(), url);
		        } else {
		        	loadUrlInWebview(view, url);
		        }
		        return true;
		    }
		});
	}

	protected void enableJavascriptForWebView(boolean enabled) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(enabled);
	}
}
