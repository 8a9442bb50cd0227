/*
 * Shows an interactive map in several steps. onCreate picks the Map to show and, optionally, a
 * Landmark to highlight. readLandmarks indexes the map's landmarks by hot-spot id,
 * InteractiveMapDownloader writes the HTML file and signals through a Handler, and the WebView
 * then loads that file. Taps on links are caught by the WebViewClient and resolved through the
 * index to a details screen, and every finished page load injects script that rings the selected
 * landmark. A landmark returned by the header search is either marked in place or causes a switch
 * to its map and a rebind.
 */
package com.dralatix.conference.map.details;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.map.InteractiveMapDownloader;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.ActivityUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Interactive map: the map image with one hot spot per landmark, shown in a WebView from the HTML
 * file InteractiveMapDownloader writes. The map comes from the extra "activeRecordObjectID" (mapId),
 * else from the landmark given as "ID" (its _id), else the active map; that landmark is marked and
 * scrolled to. Tapping a hot spot opens the exhibitor, sponsor, info booth or event it stands for.
 */
public class InteractiveMapsDetailsActivity extends QMDetailsActivity {

	private static final String TAG = InteractiveMapsDetailsActivity.class.getSimpleName();

	/**
	 * The request code for the exhibitor landmark search. Only results carrying this code are
	 * handled.
	 */
	private static final int REQUEST_LANDMARK_SEARCH = 4321;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Landmark mLandmark;
	/** The map's landmarks by the id of their hot spot, in lower case (the WebView lowers URL hosts). */
	private HashMap<String, Landmark> mLandmarksByReference = new HashMap<String, Landmark>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmwebview);

		Bundle extras = getIntent().getExtras();
		String mapId = (extras != null) ? extras.getString("activeRecordObjectID") : null;
		// A landmark id with no matching row is dropped, so it neither chooses the map nor gets
		// marked. An explicit activeRecordObjectID takes precedence over the landmark's own map.
		if (extras != null && extras.containsKey("ID")) {
			mLandmark = new Landmark(extras.getLong("ID"));
			if (!mLandmark.exists()) {
				mLandmark = null;
			} else if (TextUtils.isEmpty(mapId)) {
				mapId = mLandmark.getString(Landmark.MapId);
			}
		}
		// With no map id at all, getActiveMap decides which map to show. For example, if only ID
		// is given, for a landmark on map M, then M is loaded.
		mDetailObject = TextUtils.isEmpty(mapId) ? Map.getActiveMap() : new Map(mapId);

		// setupActivity must come first because styleViews and bindContents both use the mWebView
		// it assigns.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mWebView = (WebView) findViewById(R.id.qmWebViewWebView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressDownload);

		// JavaScript is needed for markLandmark's injected script, and file access for loading the
		// local HTML file.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLandmark(url);
				// Returning true keeps the WebView on the map. Every link, not only hot spots,
				// goes through openLandmark.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every load, including the reload after a map switch, so the ring is
				// redrawn on the new page.
				markLandmark();
			}
		});
	}

	/**
	 * Also after a restart, which sets the header buttons up again: the right button searches an
	 * exhibitor's landmark, which comes back to onActivityResult.
	 */
	@Override
	protected void setButtonHeader() {
		super.setButtonHeader();
		// The button is only ever made visible here, never hidden, and only when an
		// ExhibitorLandmarkSearch screen is configured.
		if (rightMiddleBarButton != null && hasDetailsComponent("ExhibitorLandmarkSearch")) {
			rightMiddleBarButton.setVisibility(View.VISIBLE);
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_search_selector);
		}
	}

	@Override
	protected void styleViews() {
		mWebView.setBackgroundColor(android.graphics.Color.WHITE);
	}

	@Override
	protected void bindContents() {
		// A missing active map, or a map id with no matching row, stops here with a toast.
		if (mDetailObject == null || !mDetailObject.exists()) {
			ActivityUtility.showShortToastMessage(this, "There is no map to show.");
			return;
		}
		setTitle(mDetailObject.getString(Map.Name));
		// Landmarks are indexed before the download so that taps resolve as soon as the page
		// appears.
		readLandmarks();

		// The downloader scales the map to the screen width it finds in Globals.
		ActivityUtility.getWindowWidth(this);
		mProgressBar.setVisibility(View.VISIBLE);
		// The Handler is created on the calling UI thread, so handleMessage and its view updates
		// run there. Other message codes are ignored.
		new InteractiveMapDownloader(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == InteractiveMapDownloader.HANLDER_DOWNLOAD_SUCCESS) {
					showMap();
				} else if (msg.what == InteractiveMapDownloader.HANLDER_DOWNLOAD_FAILED) {
					// Offline or a failed download still shows a map written earlier.
					if (new File(getMapFile()).exists()) {
						showMap();
					} else {
						mProgressBar.setVisibility(View.GONE);
						ActivityUtility.showShortToastMessage(InteractiveMapsDetailsActivity.this,
								getString(R.string.missing_required_internet_prefix) + " download the Map");
					}
				}
			}
		}).downloadInteractiveMap((Map) mDetailObject);
	}

	private String getMapFile() {
		return ((Map) mDetailObject).getMapHTMLFilePathName(this);
	}

	private void showMap() {
		mProgressBar.setVisibility(View.GONE);
		mWebView.loadUrl("file://" + getMapFile());
	}

	private void readLandmarks() {
		mLandmarksByReference.clear();
		// The cursor is closed as soon as getLandmarks has returned the list.
		Cursor cursor = Landmark.getLandmarkByMapId(mDetailObject.getString(Map.MapId));
		ArrayList<Landmark> landmarks = Landmark.getLandmarks(cursor);
		cursor.close();
		for (Landmark landmark : landmarks) {
			// Keys are lower-cased to match the lower-cased host of a tapped URL. Ids that differ
			// only in case share one key, and the later landmark wins.
			mLandmarksByReference.put(landmark.getLandmarkMapReferenceId().toLowerCase(), landmark);
		}
	}

	/**
	 * A hot spot's link is "http://" plus the landmark's reference id; it opens the details of the
	 * record the landmark stands for.
	 */
	private void openLandmark(String url) {
		String reference = url.replaceFirst("^[a-zA-Z]+://", "");
		if (reference.endsWith("/")) {
			reference = reference.substring(0, reference.length() - 1);
		}
		Landmark landmark = mLandmarksByReference.get(reference.toLowerCase());
		if (landmark == null) {
			return;
		}
		String table = landmark.getString(Landmark.TableReference);
		String tableId = landmark.getString(Landmark.TableId);
		ActiveRecord record;
		String detailKey;
		// Only the four known table references open anything. Any other value returns without
		// action.
		if (Landmark.TABLE_EXHIBITOR.equals(table)) {
			record = new Exhibitor(tableId);
			detailKey = "ExhibitorDetails";
		} else if (Landmark.TABLE_SPONSOR.equals(table)) {
			record = new Sponsor(tableId);
			detailKey = "SponsorDetails";
		} else if (Landmark.TABLE_INFOBOOTH.equals(table)) {
			record = new InfoBooth(tableId);
			detailKey = "InfoBoothDetails";
		} else if (Landmark.TABLE_EVENT.equals(table)) {
			record = new Event(tableId);
			detailKey = "EventDetails";
		} else {
			return;
		}
		// A record id with no matching row is not opened. Analytics are reported only for records
		// that are opened.
		if (record.exists()) {
			Bundle bundle = new Bundle();
			bundle.putLong("ID", record.getId());
			reportAnalytics("InteractiveMapLandmark", landmark.getObjectId(), table, tableId);
			launchDetailsActivity(bundle, detailKey);
		}
		// The temporary record is invalidated whether or not it was opened.
		record.invalidate();
	}

	/**
	 * Draws a ring around the chosen landmark's hot spot and scrolls it to the middle of the screen.
	 */
	private void markLandmark() {
		if (mLandmark == null) {
			return;
		}
		// JSONObject.quote turns the id into a quoted, escaped string literal that can be placed
		// in the script as is.
		String id = JSONObject.quote(mLandmark.getLandmarkMapReferenceId());
		// The script takes the hot spot's coords as left, top, right, bottom and offsets them by
		// the first image's position on the page. The ring is sized right minus left by bottom
		// minus top. For example, coords 100,50,140,90 on an image at 0,0 give a 40 by 40 ring at
		// 97,47, with that point scrolled towards the centre. Reusing the qmLandmarkMarker element
		// keeps a single ring on the page.
		mWebView.loadUrl("javascript:(function(){"
				+ "var a=document.getElementById(" + id + ");var img=document.getElementsByTagName('img')[0];"
				+ "if(!a||!img)return;var c=a.coords.split(',');var r=img.getBoundingClientRect();"
				+ "var x=r.left+window.pageXOffset+parseInt(c[0]);var y=r.top+window.pageYOffset+parseInt(c[1]);"
				+ "var m=document.getElementById('qmLandmarkMarker')||document.createElement('div');m.id='qmLandmarkMarker';"
				+ "m.style.cssText='position:absolute;border:3px solid #FF0000;border-radius:50%;pointer-events:none;'"
				+ "+'left:'+(x-3)+'px;top:'+(y-3)+'px;width:'+(c[2]-c[0])+'px;height:'+(c[3]-c[1])+'px;';"
				+ "document.body.appendChild(m);window.scrollTo(x-window.innerWidth/2,y-window.innerHeight/2);})()");
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("activityIsCalledForReturn", true);
		// Started for a result under REQUEST_LANDMARK_SEARCH, which onActivityResult checks for.
		launchDetailsActivityForResult(this, bundle, "ExhibitorLandmarkSearch", REQUEST_LANDMARK_SEARCH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LANDMARK_SEARCH && resultCode == RESULT_OK && data != null) {
			// ID is a landmark row id. A missing extra reads as 0.
			Landmark landmark = new Landmark(data.getLongExtra("ID", 0));
			if (!landmark.exists()) {
				ActivityUtility.showShortToastMessage(this, "This exhibitor is not on the map.");
				return;
			}
			mLandmark = landmark;
			// A landmark on another map switches to that map.
			if (!landmark.getString(Landmark.MapId).equals(mDetailObject.getString(Map.MapId))) {
				// Switching maps invalidates the current Map and reruns bindContents, which
				// reindexes the landmarks and downloads the new map. onPageFinished then draws the
				// ring.
				mDetailObject.invalidate();
				mDetailObject = new Map(landmark.getString(Landmark.MapId));
				bindContents();
			} else {
				// On the same map no page reload happens, so the ring is redrawn directly.
				markLandmark();
			}
		}
	}

	@Override
	public String[] getAnalyticsParams() {
		// An empty id is reported when no map object exists.
		String mapId = (mDetailObject != null) ? mDetailObject.getObjectId() : "";
		return new String[] { mapId };
	}

	@Override
	protected void onDestroy() {
		if (mLandmark != null) {
			// Only the kept landmark is invalidated here.
			mLandmark.invalidate();
		}
		super.onDestroy();
	}
}
