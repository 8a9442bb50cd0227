/*
 * Shared names for Bundle extras and fragment arguments. The same constant is used on the side
 * that writes a value and the side that reads it, e.g. DocumentViewer reads
 * DOCUMENT_VIEWER_DOC_URL and DatabaseInfoActivity puts a boolean under
 * APPLICATION_START_REQUEST_FOR_LOGIN. These are compile-time constant Strings, so their values
 * are copied into the classes that use them. After a value changes, those classes must be compiled
 * again to agree with it.
 */
package com.dralatix.common;

/**
 * Keys of the extras and arguments screens pass each other. The values only have to be distinct
 * from each other and from the plain keys used in code ("ID", "activity_title",
 * "component_index", "detail_key").
 */
public class QMBundleKeys {

	/* start and login */
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "applicationStartRequestForLogin";

	/* documents */
	public static final String DOCUMENT_VIEWER_DOC_URL = "documentViewerDocUrl";

	/* events */
	public static final String EVENT_ID = "bundleEventId";
	/**
	 * Two keys with the same value would make one extra overwrite the other in the same Bundle.
	 * That holds for every group here, whatever type each extra carries.
	 */
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	public static final String EVENT_TAB_TITLE = "eventTabTitle";
	/** The trackId of the track whose events are listed. */
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";

	/* fragments and tables */
	public static final String FRAGMENT_NAME_TAG = "fragmentNameTag";
	public static final String TABLE_FIELD = "bundleTableField";
	public static final String TABLE_ID = "bundleTableId";

	/* photos */
	public static final String PHOTO_BYTE_ARRAY = "photoByteArray";
	/**
	 * The photo keys are separate entries, so a sender can fill any subset of them. A reader
	 * should expect the ones that were not put to be absent.
	 */
	public static final String PHOTO_CAMERA = "photoCamera";
	public static final String PHOTO_COMMENTS = "photoComments";
	public static final String PHOTO_CONTRIBUTE_URL = "photoContributeUrl";
	public static final String PHOTO_IMAGE_BYTES = "photoImageBytes";
	public static final String PHOTO_IMAGE_PATH = "photoImagePath";
	public static final String PHOTO_ROTATION = "photoRotation";

	/* web pages */
	public static final String QM_WEBVIEW_CONTENT = "qmWebViewContent";
	/**
	 * Each web page key names one separate extra, so screens that launch a web page can set each
	 * option independently of the others.
	 */
	public static final String QM_WEBVIEW_ENABLE_JAVASCRIPT = "qmWebViewEnableJavascript";
	public static final String QM_WEBVIEW_ENABLE_ZOOMING = "qmWebViewEnableZooming";
	public static final String QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID = "qmWebViewFileDownloadComponentId";
	public static final String QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE = "qmWebViewFileDownloadComponentType";
	public static final String QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER = "qmWebViewLaunchInDefaultBrowser";
	public static final String QM_WEBVIEW_LOAD_FROM_WEB = "qmWebViewLoadFromWeb";
	public static final String QM_WEBVIEW_SHOW_NAVIGATION = "qmWebViewShowNavigation";
	public static final String QM_WEBVIEW_URL = "qmWebViewUrl";

	/* search */
	public static final String SEARCH_INDEX = "searchIndex";
	public static final String SEARCH_MESSAGE_FOLDER = "searchMessageFolder";

	/* videos */
	public static final String VIDEOS_SHOW_CONTROLS = "videosShowControls";
	public static final String VIDEOS_URI = "videosUri";
}
