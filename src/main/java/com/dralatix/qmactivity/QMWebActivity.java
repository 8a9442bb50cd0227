/*
 * Shows web content in a WebView screen: it loads a URL, renders an HTML string, or hands the link
 * to the device browser or a document viewer. onCreate keeps the intent extras in bundle.
 * setupActivity then binds the views, adds a progress-tracking chrome client and a link handler
 * that opens taps outside the app. bindContents picks the content source and mode, and for in-app
 * display swaps in a handler that keeps links here. Page downloads run in a FileDownloadAsyncTask
 * that is parked in a static map on destroy, so a later screen with the same download tag can
 * reattach to it and open the finished file.
 */
package com.dralatix.qmactivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.FileDownloadAsyncTask;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.util.HashMap;

/**
 * Receives download callbacks through DownloadNotificationListener; only the finish callback does
 * any work here.
 */
public class QMWebActivity extends QMActivity implements FileDownloadAsyncTask.DownloadNotificationListener {

    protected WebView webView;
    protected Button goHome;
    /**
     * Set by bindContents from a component argument or the bundle. The chrome client and
     * setProgressBarVisible read it to decide whether the bar buttons show.
     */
    private boolean mShowNavigation = false;
    private boolean mLaunchedFromDeviceBrowser = false;
    private ProgressBar progressBar;
    /**
     * Filled by bindContents and passed to the downloader as its second title.
     */
    private String mTitle = "";
    
    private long mFromDetailTypeId;
    /**
     * mDownloadTag is the detail type joined to the detail id and keys mFileDownloadMap; it is
     * assigned only in checkForPreviousFileDownloader.
     */
    private String mFileUrl, mFilePath, mFromDetailType, mDownloadTag;
    private File mFileToDownload;
    private ProgressBar mWebViewProgressBarForDownloading;
    private View mWebViewProgressBarLayout;
    /**
     * True from onStart until onPause; setDownloadFinishButtons opens a finished file only while
     * this is set.
     */
    private boolean mIsInFront;
    private FileDownloadAsyncTask mDownloader;
    /**
     * Static, so it outlives each activity instance; it maps download tags to tasks and may hold
     * null values.
     */
    private static HashMap<String, FileDownloadAsyncTask> mFileDownloadMap = new HashMap<String, FileDownloadAsyncTask>();
    /**
     * Intent extras; setupActivity and bindContents read them directly, so the activity is started
     * with extras.
     */
    private Bundle bundle;

    @SuppressLint ("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Captured before setupActivity runs, because setupActivity reads the JavaScript flag from
        // it.
        bundle = getIntent().getExtras();
        setContentView(R.layout.qmwebview);
        // setupActivity must run first: bindContents uses the views it finds and may replace the
        // web view client it installs.
        setupActivity();
        bindContents();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	mIsInFront = true;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mIsInFront = false;
    }

    @Override
    public void onDestroy() {
		// A download still running is stored under its tag so the next instance can pick it up in
		// checkForPreviousFileDownloader instead of starting another.
		if (mDownloader != null && mDownloader.isRunning())
			mFileDownloadMap.put(mDownloader.getDownloadTag(), mDownloader);

    	super.onDestroy();
    }

    @SuppressLint ("SetJavaScriptEnabled")
    private void enableJavascriptForWebView (boolean enabled) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(enabled);
    }

    @SuppressLint ("SetJavaScriptEnabled")
	@Override
    protected void setupActivity()
    {
    	super.setupActivity();
        goHome = (Button)findViewById(R.id.leftBarButton);
        webView = (WebView) findViewById(R.id.qmWebViewWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressDownload);
        mWebViewProgressBarLayout = findViewById(R.id.webViewProgressBarLayout);
        mWebViewProgressBarForDownloading = (ProgressBar) findViewById(R.id.webViewProgressBarDeterminate);
        
        // Progress runs 0 to 100: every update shows both progress bars, and 100 hides them. With
        // navigation on, each update also enables back and forward from the WebView's current
        // history.
        WebChromeClient chromeClient = new WebChromeClient () {
            
            public void onProgressChanged(WebView view, int progress) {                
            	progressBar.setVisibility(View.VISIBLE);
            	setProgressBarVisible(true);
                if (progress == 100) {
                	setProgressBarVisible(false);
                	progressBar.setVisibility(View.GONE);
                }
                if (mShowNavigation) {
                    leftMiddleBarButton.setVisibility(View.VISIBLE);
                    rightMiddleBarButton.setVisibility(View.VISIBLE);
                    centerMiddleBarButton.setVisibility(View.VISIBLE);
                    // The center button acts as back and the right button as forward, matching the
                    // click handlers below.
                    if (webView.canGoBack())
                    	centerMiddleBarButton.setEnabled(true);
                    else
                    	centerMiddleBarButton.setEnabled(false);
                    if (webView.canGoForward())
                    	rightMiddleBarButton.setEnabled(true);
                    else
                    	rightMiddleBarButton.setEnabled(false);
                }
                else {
                    leftMiddleBarButton.setVisibility(View.GONE);
                    rightMiddleBarButton.setVisibility(View.GONE);
                    centerMiddleBarButton.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        // Default handler; bindContents replaces it in both in-app branches, so it stays only when
        // the page is sent to the device browser.
        setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript stays on when the extras carry no flag.
        enableJavascriptForWebView(bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, true));
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() 
    {
        QuickAnalytics.getInstance().reportEvent(getAnalyticsEvent());
        // Title precedence: explicit title in the extras, then the component title, then the
        // default setTitle().
        if (bundle.containsKey("activity_title")) {
        	mTitle = bundle.getString("activity_title");
    		setTitle(mTitle);
        } else if (qComponent != null && qComponent.title != null) {
            mTitle = qComponent.title;
            setTitle(mTitle);
        } else {
            setTitle();
        }
        boolean _launchInDeviceBrowser, _loadFromWeb, _enableZooming;
        String literalSettingContent = null;
        if (qComponent != null) {
            // For each flag a true component argument wins; otherwise the bundle value is used. A
            // component can therefore only switch a flag on: argument false with bundle true still
            // gives true.
            boolean isInternal = qComponent.getArgumentBoolean("LaunchDeviceBrowser", false);
            _launchInDeviceBrowser = isInternal ? true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
            isInternal = qComponent.getArgumentBoolean("LoadFromWeb", false);
            _loadFromWeb = isInternal ? true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
            isInternal = qComponent.getArgumentBoolean("Zooming", false);
            _enableZooming = isInternal ? true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
            isInternal = qComponent.getArgumentBoolean("ShowNavigation", false);
            mShowNavigation = isInternal ? true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
            // Content comes from the literal named by the SettingKey argument, falling back to the
            // component extra when that literal is empty.
            literalSettingContent = Literal.getLiteralStringByKey(qComponent.getArgument("SettingKey"));
            if (TextUtils.isEmpty(literalSettingContent)) {
                literalSettingContent = qComponent.extra;
            }
        } else {
            _launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
            _loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
            _enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
            mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
        }

        String strHtmlData;
        // Source order: literal setting content, component extra, URL extra, HTML content extra,
        // else empty.
        if (!TextUtils.isEmpty(literalSettingContent)) {
            // Setting literal content is loaded from the web if it is a url
            strHtmlData = literalSettingContent;
            // The whole string must match, so HTML that merely contains a link stays inline. A
            // matching link that mentions youtube is sent to the device browser.
            if (strHtmlData.matches("((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)")) {
                _loadFromWeb = true;
                if (strHtmlData.contains("youtube")) {
                    _launchInDeviceBrowser = true;
                }
            }
        } else if (qComponent != null && !TextUtils.isEmpty(qComponent.extra)) {
            strHtmlData = qComponent.extra;
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)) {
            strHtmlData = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
            strHtmlData = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
        } else {
            strHtmlData = "";
        }

        // If the url can be determined from the html data
        if (strHtmlData.matches("((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)")) {
            _loadFromWeb = true;
            if (strHtmlData.contains("youtube")) {
                _launchInDeviceBrowser = true;
            }
        }

        // The bar buttons start hidden; the web branch shows them, and the navigation check below
        // hides them again when navigation is off.
        TextUtility.setViewVisibility(leftMiddleBarButton, View.GONE);
        TextUtility.setViewVisibility(centerMiddleBarButton, View.GONE);
        TextUtility.setViewVisibility(rightMiddleBarButton, View.GONE);
        // Device-browser mode loads nothing here. With a link it hands off and finishes; with no
        // link it finishes with a debug message.
        if (_launchInDeviceBrowser) {
            if (!TextUtils.isEmpty(strHtmlData)) {
                launchInDeviceBrowser(strHtmlData);
            } else {
                finish();
                ActivityUtility.showDebugMessage(this, "No URL specified.");
            }
        } else {
            if (_loadFromWeb) {
                if (!TextUtils.isEmpty(strHtmlData)) {
                    // Links must stay in this WebView before the first load so redirects and taps
                    // go through loadUrlInWebview.
                    setWebviewClientToHandleUrlClicksToStayInApp();
                    loadUrlInWebview(webView, strHtmlData);
                    TextUtility.setViewVisibility(leftMiddleBarButton, View.VISIBLE);
                    TextUtility.setViewVisibility(centerMiddleBarButton, View.VISIBLE);
                    TextUtility.setViewVisibility(rightMiddleBarButton, View.VISIBLE);
                } else {
                    finish();
                    ActivityUtility.showDebugMessage(this, "No URL specified.");
                }
            } else {
                setWebviewClientToHandleUrlClicksToStayInApp();
                // getIdentifier returns 0 when no drawable has the component's background name,
                // and 0 also stands for no component; both cases give a transparent background.
                int bgResource = qComponent != null ? getResources().getIdentifier(qComponent.background, "drawable", getPackageName()) : 0;
                if (bgResource == 0) {
                	webView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                	webView.setBackgroundResource(bgResource);
                }
                if (!TextUtils.isEmpty(strHtmlData)) {
                	// Inline HTML is rendered with a fixed base and history URL, and the loading
                	// bar is hidden at once because no network fetch follows.
                	webView.loadDataWithBaseURL("www.fake.com", strHtmlData, "text/html", "utf-8", "www.fake.com");
                	setProgressBarVisible(false);
                } else {
                    finish();
                    ActivityUtility.showDebugMessage(this, "No content specified.");
                }
            }
            if (_enableZooming) {
                enableZooming();
            }
            // With navigation on, left reloads, center goes back and right goes forward. The
            // listeners pass nulls because the overrides below ignore their arguments.
            if (mShowNavigation) {
                leftMiddleBarButton.setBackgroundResource(R.drawable.button_refresh_selector);
                centerMiddleBarButton.setBackgroundResource(R.drawable.button_arrow_left_selector);
                rightMiddleBarButton.setBackgroundResource(R.drawable.button_arrow_right_selector);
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
            } else {
                leftMiddleBarButton.setVisibility(View.GONE);
                rightMiddleBarButton.setVisibility(View.GONE);
                centerMiddleBarButton.setVisibility(View.GONE);
            }
            // Runs only on the in-app paths, so only these paths assign the download tag and
            // reattach a parked download.
            checkForPreviousFileDownloader();
        }
	}
	
	protected void loadUrlInWebview (WebView view, String url) {
		if (!url.contains("http"))
			url = "http://" + url;
        // For URLs naming either of these two sites, a fixed tablet browser user agent is set and
        // DOM storage is turned on before loading.
        if (url.toLowerCase().contains("twitter") || url.toLowerCase().contains("linkedin")) {
        	view.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
            view.getSettings().setDomStorageEnabled(true);
        }
        // The download listener is attached again before each load. When offline the screen
        // finishes with a toast instead of loading.
        if (Globals.isOnline(this)) {
	        view.setDownloadListener(getFileDownloadListener());
	        view.loadUrl(url);
        }
        else {
        	finish();
        	ActivityUtility.showShortToastMessage(this, getResources().getString(R.string.missing_required_internet_prefix) + " load this page");
        }
	}
	
	/**
	 * A URL ending in "pdf" goes to the DocumentViewer details screen with the URL in its bundle;
	 * any other URL opens in the device browser. The activity finishes in both cases.
	 */
	private void launchInDeviceBrowser(String url) {
		mLaunchedFromDeviceBrowser = true;
		if (url.endsWith("pdf")) {
            finish();
			Bundle b = new Bundle();
			b.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
			launchDetailsActivity(b, "DocumentViewer");
		} else {
            finish();
			ActivityUtility.openInDeviceBrowser(this, url);
		}
	}

    /**
     * Turns on built-in zoom controls and the wide viewport with overview mode, so pages open
     * zoomed out to fit and can be pinched.
     */
    private void enableZooming() {
    	WebSettings setting = webView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }
	
	protected void setWebviewClientToHandleUrlClicksToStayInApp () {
	    webView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // mailto: and tel: links open the e-mail composer and the dialler. Every other link is
	            // loaded here, which keeps it inside this WebView and applies the same offline check
	            // and download listener.
	            if (url.startsWith("mailto:")) {
	                MailTo mt = MailTo.parse(url);
	                ActivityUtility.showEmailComposer(QMWebActivity.this, mt.getTo(), mt.getSubject(), mt.getBody());
	            } else if (url.startsWith("tel:")) {
	                ActivityUtility.dialNumber(QMWebActivity.this, Uri.parse(url));
	            } else {
	                loadUrlInWebview(view, url);
	            }
	            // Returning true stops the WebView from loading the URL itself; loadUrlInWebview
	            // has already started that load, or an intent handled the link.
	            return true;
	        }
	    });
	}
	
	protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser () {
	    webView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// A hit-test type above 0 means the user tapped a recognised element, and such
	        	// taps leave the app. Type 0 (unknown), as with redirects and script navigation,
	        	// loads in this WebView.
	        	if(view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
		        	if (url.startsWith("mailto:")) {
		        	    MailTo mt = MailTo.parse(url);
		        	    ActivityUtility.showEmailComposer(QMWebActivity.this, mt.getTo(), mt.getSubject(), mt.getBody());
		        	} else if (url.startsWith("tel:")) {
		        	    Uri phoneUri = Uri.parse(url);
		        	    ActivityUtility.dialNumber(QMWebActivity.this, phoneUri);
		        	} 
		        	else if(url.startsWith("http:") || url.startsWith("https:")) {
		                ActivityUtility.openInDeviceBrowser(QMWebActivity.this, url);
		        	}
		        	else {
			            // Any other scheme goes to the system; with no app to handle it, the tap
			            // is ignored.
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            try {
			                startActivity(intent);
			            } catch (ActivityNotFoundException e) {
			            }
		        	}
	        	} else {
	        		loadUrlInWebview(view, url);
	        	}
	        	return true;
	        }
	    });
	}
	
    /**
     * Same bundle with no download keys: the null type and the -1 id make
     * getBundleForQMWebActivity skip them.
     */
    public static Bundle setBundleForQMWebActivity(boolean launchInDefaultBrowser, boolean loadFromWeb, boolean enableZooming, boolean enableJavaScript, String titleActivity, String url, String content) {
    	return getBundleForQMWebActivity(launchInDefaultBrowser, loadFromWeb, enableZooming, enableJavaScript, titleActivity, url, content, null, -1);
    }

    public static Bundle getBundleForQMWebActivity(boolean launchInDefaultBrowser, boolean loadFromWeb, boolean enableZooming, boolean enableJavaScript, String titleActivity, String url, String content, String qmComponentDetailType, long detailRecordId) {
    	Bundle bundle = new Bundle();
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript);
    	// Title, URL and content are stored only when non-empty, so bindContents' containsKey
    	// checks see only real values.
    	if (!TextUtils.isEmpty(titleActivity)) {
    		bundle.putString("activity_title", titleActivity);
    	}
    	if (!TextUtils.isEmpty(url)) {
    		bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
    	}
    	if (!TextUtils.isEmpty(content)) {
    		bundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, content);
    	}
    	// Download keys are written only as a pair; -1 marks "no record".
    	if (!TextUtils.isEmpty(qmComponentDetailType) && detailRecordId != -1) {
    		bundle.putString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE, qmComponentDetailType);
    		bundle.putLong(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID, detailRecordId);
    	}
    	return bundle;
    }
    
    /**
     * Titles "About" and "Facebook" map to fixed event names. Other titles, or no title, fall back
     * to the analytics name for the component type. Without extras the result is "".
     */
    private String getAnalyticsEvent() {
    	String _arg = "";
    	if(bundle != null) {
    		String title = bundle.getString("activity_title");
    		if (!TextUtils.isEmpty(title)) {
    			if(title.equals("About")) {
    				_arg = "InfoPageView";
    			} else if(title.equals ("Facebook")) {
    				_arg = "FacebookView";
    			}
    		}
    		if(TextUtils.isEmpty(_arg) && qComponent != null )
                _arg = Globals.analytics.get(qComponent.type);
    	}
        return _arg;
    }

	@Override
	public boolean shouldReportAnalytics() {
		// bindContents reports its event itself through QuickAnalytics.
		return false;
	}

	@Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	protected void setProgressBarVisible(boolean isVisible) {
		final boolean finalSetting = isVisible;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (finalSetting) {
					loadingProgressBar.setVisibility(View.VISIBLE);
					TextUtility.setViewVisibility(leftMiddleBarButton, View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.GONE);
					if (mShowNavigation) {
						TextUtility.setViewVisibility(leftMiddleBarButton, View.VISIBLE);
					}
				}
			}
		});
        
	}

	@Override
	public void onLeftMiddleBarButtonClick(Context context, String l) {
		// Left bar button: reloads the current page.
		webView.reload();
	}

	@Override
	public void onCenterMiddleBarButtonClick(Context context, String l) {
		// Back through WebView history; with none left the screen closes.
		if (webView.canGoBack())
			webView.goBack();
		else
           finish();
	}

	@Override
	public void onRightMiddleBarButtonClick(Context context, String l) {
		// Forward through history; with none the screen closes, like the back button.
		if (webView.canGoForward())
			webView.goForward();
		else
           finish();
	}
	
	protected DownloadListener getFileDownloadListener() {
		DownloadListener listener = new DownloadListener() {
            // The target path comes from the URL plus an extension derived from the mime type. A
            // document already on disk opens at once. Otherwise a new task starts only when none
            // is attached, so repeated taps during a download are ignored.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            	TextUtility.setViewVisibility(mWebViewProgressBarForDownloading, View.VISIBLE);
            	mFileUrl = url;
            	mFilePath = IOUtility.getFilePath(QMWebActivity.this, url);
            	String fileExtension = IOUtility.getContentType(mimetype);
            	mFileToDownload = new File(mFilePath+fileExtension);
            	String fileName = IOUtility.getUniqueFileNameForDownload(QMWebActivity.this, url);
            	if (IOUtility.isDocumentExistent(QMWebActivity.this, url)) {
            		openExistingDocument(mFileToDownload.getAbsolutePath());
            	}
            	else if (mDownloader == null) {
            		String title = "Downloading" + fileName;
					mDownloader = new FileDownloadAsyncTask(QMWebActivity.this, false, title, mTitle, url, mFilePath, mDownloadTag, mFromDetailType, mWebViewProgressBarForDownloading);
					// Uses mDownloadTag and mFromDetailType from checkForPreviousFileDownloader;
					// the progress bar passed in is updated by the task.
					mDownloader.execute("");
            	}
            };
        };
        return listener; 
	}
	
	/**
	 * The screen finishes only after a viewer starts; when no app can open the file a toast
	 * appears and the screen stays.
	 */
	private void openExistingDocument(String fileString) {
		try {
			startActivity(ActivityUtility.getOpenDocumentIntent(fileString));		
			finish();
		} catch (ActivityNotFoundException e) {
			ActivityUtility.showShortToastMessage(this, "No Application Available to View Document");
		}
	}

	@Override
	public void setDownloadFinishButtons() {
		TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.GONE);
		if(IOUtility.isDocumentExistent (this, mFileUrl) && mFileToDownload != null && mIsInFront) {
			openExistingDocument(mFileToDownload.getAbsolutePath());
		}
	}

	@Override
	public void setDownloadStartButtons() { }

	@Override
	public void setDownloadCancelButtons() { }
	
	/**
	 * Builds the tag from the extras, for example type "Session" and id 42 give "Session42". A
	 * running task under that tag gets this screen's progress bar and listener. Otherwise the
	 * field is cleared and a null entry is stored.
	 */
	protected void checkForPreviousFileDownloader() {
		mFromDetailType = getFileDownloadComponentType();
		mFromDetailTypeId = getFileDownloadComponentDetailId();
		mDownloadTag = mFromDetailType + mFromDetailTypeId;
		mDownloader = mFileDownloadMap.get(mDownloadTag);
		if (mDownloader != null && mDownloader.isRunning()) {
			TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
			mDownloader.updateVariables(mWebViewProgressBarForDownloading, this);
		}
		else {
			mDownloader = null;
			mFileDownloadMap.put(mDownloadTag, mDownloader);
		}
	}
	
	/**
	 * Null when the extras lack the key; concatenation then puts "null" into the tag.
	 */
	protected String getFileDownloadComponentType() {
		return bundle.getString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE);
	}
	
	/**
	 * Bundle.getLong returns 0 when the key is absent.
	 */
	protected long getFileDownloadComponentDetailId() {
		return bundle.getLong(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID);
	}

}
