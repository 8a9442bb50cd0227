/*
 * Holds process-wide settings as public static fields in nested classes, most of which other code
 * can overwrite at runtime. It also keeps a shared Context and the parsed component lists. Helpers
 * check network state, detect and cache whether the app is debuggable, and look up components by
 * activity class. components must be assigned before any lookup method runs, because each one
 * dereferences it directly.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.TextUtils;

import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.NestedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class Globals {
	
	/**
	 * Colour settings kept as strings, all starting as "#000000".
	 */
	public static class STYLE {
		public static String BAR_TINT_RGB_COLOR = "#000000";
		public static String PRIMARY_RGB_COLOR = "#000000";
		public static String SECONDARY_RGB_COLOR = "#000000";
		public static String TERTIARY_RGB_COLOR = "#000000";
		public static String QUATERNARY_RGB_COLOR = "#000000";
		public static String QUINARY_RGB_COLOR = "#000000";
	}
	
	public static class SETTINGS {
		public static boolean BANNER_AD_ENABLED = false;
		/***DATABASE POLLING *****************************************************/
		public static long DB_POLL_TIME = 30 * 60;
		/**
		 * The regular poll value above is 30 * 60 = 1800 and this one is 60 * 60 = 3600, twice as
		 * long. No unit is attached to either value here.
		 */
		public static long DB_POLL_TIME_INFREQUENT = 60 * 60;
		public static int DB_UPDATE_THRESHOLD = 200000;
		
		/***LINKS ****************************************************************/
		public static String FACEBOOK_FAN_PAGE_URL = "";
		
		/***HOME CUSTOM APP SETTINGS *********************************************/
		public static String HOME_VERTICAL_BACKGROUND = "";
		public static String HOME_HORIZONTAL_BACKGROUND = "";
		public static int HOME_NUMBER_OF_COLUMNS = 3;
		public static int HOME_NUMBER_OF_ROWS = 3;
		public static int HOME_TABLET_NUMBER_OF_COLUMNS = 3;
		public static int HOME_TABLET_NUMBER_OF_ROWS = 3;
		/**
		 * The default comes from the HOME_MENU_TYPE enum declared in CUSTOM below.
		 */
		public static CUSTOM.HOME_MENU_TYPE HOME_MENU_TYPE_OPTION = CUSTOM.HOME_MENU_TYPE.none;
		
		/***INTERACTIVE MAP SETTINGS *********************************************/
		public static Boolean INTERACTIVE_MAP_ENABLED = false;	
		
		/***MESSAGING SETTINGS ***************************************************/
		public static Message.MESSAGING_TYPE MESSAGING_TYPE_OPTION = Message.MESSAGING_TYPE.none;
		public static boolean SETTINGS_RECEIVE_MESSAGES = true;
		public static boolean SETTINGS_SHOW_EMAIL = true;
		public static boolean SETTINGS_SHOW_PHONE = true;
		
		/***MY SCHEDULE SETTINGS *************************************************/
		public static MySchedule.MYSCHEDULE_TYPE MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		public static Boolean MYSCHEDULE_READ_ONLY = false;
		
		/***SEARCH SETTINGS ******************************************************/
		public static Boolean SEARCH_UNIVERSAL_ENABLED = true;
		
		/***NESTED EVENT SETTINGS ************************************************/
		public static boolean NESTED_IS_NESTED_APP = false;
		public static String NESTED_FIRST_CLASS_LAUNCH = "";
		public static boolean NESTED_SHOW_EVENT_DETAILS = true;
		
		/***TWITTER SETTINGS *****************************************************/
		public static String TWITTER_CON_SECRET = "";
		public static String TWITTER_CON_KEY = "";
		public static String TWITTER_HASH_CODE = "";
		public static String TWITTER_TWEET_TAGS = "";
		/**
		 * Starts as an empty list that is shared by the whole process.
		 */
		public static ArrayList<String> TWITTER_hashTags = new ArrayList<String>();
		
		/***SPLASH SETTINGS ******************************************************/
		public static int SPLASH_DURATION = 5000;
		public static String VIDEO_INTRO_NAME = ""; 
	

	}
	
	public static class CUSTOM {
		public enum HOME_MENU_TYPE {
			none,
			setting,
			logout
		}
		/**
		 * Both timeouts are 180000, which equals 3 * 60 * 1000.
		 */
		public static final int CONNECTION_REQUEST_TIMEOUT = 180000;
		public static final int CONNECTION_RESPONSE_TIMEOUT = 180000;
		public static Document.DOCUMENT_VIEW_TYPE DOCUMENT_VIEW_TYPE_OPTION = Document.DOCUMENT_VIEW_TYPE.showSummary;
		
		public static String DB_LOCATION = "";
		public static boolean DB_IS_ENCRYPTED = false;
		public static Integer DB_UPDATE_TIME = 0;
		public static String DB_DOWNLOAD_URL = "";
		
		public static boolean HOME_COMPONENT_SORT = true;
		
		public static boolean INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true;
		
		public static String PACKAGE_NAME = "";
		
		public static int SCREEN_WIDTH = 0;
		public static int SCREEN_HEIGHT = 0;
		
		public static int SPLASH_COUNT = 1;
	}
	
	public static class APPLICATION {
		/**
		 * Has no initializer, so it stays null until assigned, unlike the empty-string fields
		 * around it.
		 */
		public static String TRUSTED_HOST;
		public static String APP_XML_URL = "";
		public static String APP_SHORT_NAME = "";
		public static float VERSION = 0f;
		public static String RELEASE = "";
		public static String APP_KEY = "";
		
		/***BASE URLS ************************************************************/
		private static String BASE_URL = "";
		public static String ANALYTICS_URL = "";
		public static String PUSH_URL = ""; 
		
		public static String RPC_VERSION = "";
		public static String TIMEZONE = "";
		public static NestedEvent.LOGIN_TYPE LOGIN_TYPE_2 = NestedEvent.LOGIN_TYPE.none;
		public static boolean IS_CONFERENCE = true;
		public static String EVENT_LOCATION = "";
		public static String EVENT_DATE = "";
	
	}
	
	/**
	 * Shared Context, null until setContext or isOnline assigns it. isRunningDebugMode falls back
	 * to it when given null.
	 */
	public static Context context = null;
    public static void setContext(Context ctx) {
    	context = ctx;
    }
    
    public static Hashtable<String, String> analytics;
    /**
     * Null until assigned. componentsContain, getComponentWithClass and getComponentsWithClass
     * read it without a null check.
     */
    public static ArrayList<QMComponent> components;
   
    public static Hashtable<String, QMDetailComponent> detailComponents;
    
    /**
     * Checks whether or not the app is online.
     * @param appContext
     * @return True or False
     */
    public static boolean isOnline(Context appContext) {
    	
    	 // A network counts as online when the active network reports itself connected. If it is
    	 // only connecting, a one-second connection probe decides instead.
    	 boolean isOnline = false;
    	 
    	 // A context that is already stored wins over the argument. If both are null, the next
    	 // call throws NullPointerException, which the IOException handler does not catch.
    	 if (context == null && appContext != null) {
    		 context = appContext;
    	 }
    	 
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network, and the result stays false.
			if (info != null) {
				if (info.isConnected()) {
					isOnline = true;
				} else {
					// Might be a slow connection
					// To check, just try to connect for one second to google.com.
					// If this succeeds, then it's good.
					boolean isConnectedOrConnecting = info.isConnectedOrConnecting();
					if (isConnectedOrConnecting) {
						URL url = new URL("http://www.google.com");
						HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
						urlc.setConnectTimeout(1000);
						urlc.connect();
						// Any status other than 200, such as a redirect, gives false. A timeout or
						// other IOException is caught and also leaves false.
						isOnline = (urlc.getResponseCode() == 200);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return isOnline;
    }
    
    /**
     * Checks whether or not we are connected using WiFi.
     */
    public static boolean isUsingWifi(Context context) {
    	// Returns true only when the active network is Wi-Fi and also connected. A Wi-Fi network
    	// that is still connecting gives false.
    	ConnectivityManager netMg = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
 	    NetworkInfo netInfo = netMg.getActiveNetworkInfo();
 	    // getActiveNetworkInfo can return null with no active network.
 	    if (netInfo == null) {
 	        return false;
 	    }
 	    int netType = netInfo.getType();
 	    
 	    if (netType == ConnectivityManager.TYPE_WIFI) {
 	        return netInfo.isConnected();
 	    }
 	    
 	    return false;
    }
    
    /**
     * Checks whether or not we are connected using a mobile network.
     */
    public static boolean isUsingCellular(Context context) {
    	// This mirrors isUsingWifi for TYPE_MOBILE. A network of any other type makes both methods
    	// return false.
    	ConnectivityManager netMg = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
 	    NetworkInfo netInfo = netMg.getActiveNetworkInfo();
 	    // As in isUsingWifi, there may be no active network.
 	    if (netInfo == null) {
 	        return false;
 	    }
 	    int netType = netInfo.getType();
 	    
 	    if (netType == ConnectivityManager.TYPE_MOBILE) {
 	        return netInfo.isConnected();
 	    }
 	    
 	    return false;
    }
    
    // cached result of the debuggable check, as "true" or "false"
    private static String isDebugMode; 
    /**
     * The first call reads FLAG_DEBUGGABLE from the package's application flags. The outcome is
     * stored as "true" or "false", and later calls return the stored value without using ctx. Any
     * exception during the lookup, including a null ctx with no shared context, is swallowed. In
     * that case the result is false, and false is cached for good.
     */
    public static boolean isRunningDebugMode(Context ctx) {
		if (ctx == null) { 
			ctx = context;
		}
		
		boolean isRunningDebugMode;
		if (!TextUtils.isEmpty(isDebugMode)) {
			isRunningDebugMode = Boolean.valueOf(isDebugMode);
		} else {
			isRunningDebugMode = false;
			try {
				PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				int flags = packageInfo.applicationInfo.flags;
				if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
					isRunningDebugMode = true;
			} catch (Exception e) {
				
			}  
			// The cache is written even after an exception, so a failed first check is never
			// retried.
			isDebugMode = Boolean.valueOf(isRunningDebugMode).toString(); 
		}  
		return isRunningDebugMode;
	}
    
    /**
     * Release builds get encryption and debuggable builds do not. The answer comes from the cached
     * debug check.
     */
    public static boolean shouldEncryptDB(Context ctx) {
		return !isRunningDebugMode(ctx);
	}		


	/**
	 * Returns true on the first component whose list items include the activity's class name, or
	 * whose own className matches it. An empty components list gives false. Each className that is
	 * compared must be non-null, because equals is called on it.
	 */
	public static boolean componentsContain( Class activityType ) {
    	int size = Globals.components.size();        	
    	String activityName = activityType.getName();
    	for ( int i=0; i<size; i++ ) {
    		QMComponent comp = Globals.components.get( i );
    		ArrayList<QMListItem> items = comp.listItems;
    		if ( items != null && !items.isEmpty() ) {
    			for ( int j=0; j<items.size(); j++ ) {
    				QMListItem item = items.get( j );
    				if ( item.className.equals( activityName ) ) {
    					return true;
    				}
    			}
    		}
    		if ( comp.className.equals( activityName ) ) {
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * Matches only a component's own className and ignores its list items. It returns the first
	 * match in list order, or null when none matches.
	 */
	public static QMComponent getComponentWithClass( Class activityType ) {
		int size = Globals.components.size();        	
		String activityName = activityType.getName();
		for ( int i=0; i<size; i++ ) {
			QMComponent comp = Globals.components.get( i );
			if ( comp.className.equals( activityName ) ) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Returns every top-level match in list order. When nothing matches, the result is an empty
	 * list, never null.
	 */
	public static ArrayList<QMComponent> getComponentsWithClass( Class activityType ) {
		ArrayList<QMComponent> cmps = new ArrayList<QMComponent>();
		int size = Globals.components.size();        	
		String activityName = activityType.getName();
		for ( int i=0; i<size; i++ ) {
			QMComponent comp = Globals.components.get( i );
			if ( comp.className.equals( activityName ) ) {
				cmps.add(comp);
			}
		}
		return cmps;
	}
	
	/**
	 * Joins the three parts with slashes. For example, BASE_URL "base", APP_KEY "key" and
	 * RPC_VERSION "v2" give "base/key/v2". With all three left at their empty defaults, the result
	 * is "//".
	 */
	public static String getRpcUrl() {
		return APPLICATION.BASE_URL + "/" + APPLICATION.APP_KEY + "/" + APPLICATION.RPC_VERSION;
	}
	
	/**
	 * The only way to change the private BASE_URL, which getRpcUrl reads.
	 */
	public static void setBaseUrl(String url) {
		APPLICATION.BASE_URL = url;
	}
	
	/**
	 * Ends the app's own process, but only when the debug check says the build is debuggable. If
	 * the check has not run yet and no context is stored, it yields false and nothing is killed.
	 */
	public static void killAppInDebug(){
		if(Globals.isRunningDebugMode(context)){
			Process.killProcess(Process.myPid());
		}
	}
}
