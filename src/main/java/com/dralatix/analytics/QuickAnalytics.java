/*
 * Records app analytics (session start and stop, events, exceptions and location updates) and
 * sends each as a JSON-RPC call on its own worker thread, storing the call in a local SQLite table
 * when the network is down, the session is not yet running, or the call fails. getInstance creates
 * the single shared instance and opens that table, and every public method then works through it.
 * Each report's parameter list starts with key, timestamp, session id and device id, and report
 * starts a session first when none is active. Status moves from idle to starting when a session
 * begins, to running on a start reply, and to stopping and idle on stop. After every call, a
 * worker tries to upload cached rows in one bulk call.
 */
package com.dralatix.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.jsonrpc.JSONRPCHttpClient;
import com.dralatix.quickstart.model.User;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuickAnalytics {
	
	private static final String TAG = QuickAnalytics.class.getSimpleName();
	/**
	 * The one shared instance; instance methods read and write its fields through qa rather than
	 * this.
	 */
	private static QuickAnalytics qa = null;
	/**
	 * Opened by initializeCache; shared by cacheEvent and clearCachedEvents.
	 */
	private static SQLiteDatabase myDatabase = null;
	/**
	 * Call type codes, sent as the RPC id string and matched in parseResults.
	 */
	private static final int k_QA_LOCATION_UPDATE= 1;
	private static final int k_QA_REPORT_EVENT = 2;
	private static final int k_QA_REPORT_EXCEPTION = 3;
	private static final int k_QA_START_SESSION = 4;
	private static final int k_QA_STOP_SESSION = 5;
	private static final int k_QA_REPORT_BULK = 6;
	
	private static final String ANALYTICS_METHOD_LOCATION_UPDATE = "locationUpdate";
	private static final String ANALYTICS_METHOD_MARK_EVENT = "markEvent";
	private static final String ANALYTICS_METHOD_MARK_EXCEPTION = "markExcept";
	private static final String ANALYTICS_METHOD_START_SESSION = "startSession";
	private static final String ANALYTICS_METHOD_STOP_SESSION = "stopSession";
	private static final String ANALYTICS_METHOD_MARK_BULK =  "markBulk";
	
	private String mUDID;
	private String mSessionId;
	/**
	 * Set to starting by startSession, running by a start reply, stopping by stopSession, and idle
	 * by a stop reply or a failed start.
	 */
	private ANALYTICS_STATUS mStatus = ANALYTICS_STATUS.idle;
	private String mAppVersion;
	private String mSystemName;
	private String mSystemVersion;
	private String mSystemModel;
	private String mLocal;
	/**
	 * Kept so report can restart a session with the same parameter.
	 */
	private String mStartSessionParam = "";
	private Context mContext;
	/**
	 * Sent as the first parameter of every call.
	 */
	private String mAnalyticsId = Globals.APPLICATION.APP_KEY;
	private String mAnalyticsUrl;
	
	private enum ANALYTICS_STATUS {
		idle,
		starting,
		running,
		stopping
	};
	
	/**
	 * Methods that touch myDatabase depend on this first call having opened the cache.
	 */
	public static QuickAnalytics getInstance() {
		if (qa == null) {
			qa = new QuickAnalytics();
			qa.initializeCache();
		}
		return qa;
	}
	
	/**
	 * True once getInstance has run, whatever mStatus holds.
	 */
	public static boolean hasAnalyticsSessionStarted() {
		return qa != null;
	}
	
	private QuickAnalytics() {
		if (TextUtils.isEmpty(mAnalyticsId))
			Log.e(TAG, "ANALYTICS KEY NOT SET!!! Failed to start Analytics.");
		mAnalyticsUrl = Globals.APPLICATION.ANALYTICS_URL;
		if (TextUtils.isEmpty(mAnalyticsUrl))
			Log.i(TAG, "Analytics URL not set; analytics go to the RPC URL");
		mLocal = getSystemLocale();
		mSystemName = "Android";
		mSystemVersion = android.os.Build.VERSION.RELEASE;
		// Slashes and backslashes are stripped, so manufacturer "Acme" and model "X1" give
		// "AcmeX1".
		mSystemModel = (Build.MANUFACTURER + "/" + Build.MODEL).replace("\\", "").replace("/", "");
	}
	
	private void initializeCache() {
		myDatabase = SQLiteDatabase.openDatabase(Globals.CUSTOM.DB_LOCATION + "QAcachedb"+".sql", null, SQLiteDatabase.CREATE_IF_NECESSARY);
		try{
			// Each row holds one JSON-RPC request as text; the growing _id lets clearCachedEvents
			// delete up to a known row.
			String stmt = "CREATE TABLE IF NOT EXISTS cache (_id integer NOT NULL PRIMARY KEY  AUTOINCREMENT DEFAULT 1, cmd VARCHAR(512));"; 
			myDatabase.execSQL(stmt);
			
		} catch (SQLException e) {
			Log.e(TAG, "FAILED TO INITIALIZE DATABASE!!! No analytics cache");
		}
	}
	
	private static String getSystemLocale() {
		// the device's configured language and country, for example "en_US".
		return String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
	}
	
	/**
	 * Begins an analytics session. Uses the current time as the session id.
	 * @param appctx context
	 * @return Thread reporting the start session event.
	 */
	public Thread startSession(Context appctx, String param) {
		Thread worker = null;
		// A null context returns null without changing any state.
		if (appctx == null) { 
			return null;
		}
	
		// Stored for the workers' connectivity checks and for restarts in report.
		qa.mContext = appctx;
		qa.mStartSessionParam = param;
		
		// App version and device id are computed once and reused by later sessions.
		if (TextUtils.isEmpty(qa.mAppVersion)) {
			qa.mAppVersion = qa.getAppVersion(appctx);	
		}
		
		if (TextUtils.isEmpty(qa.mUDID)) {
			qa.mUDID = Installation.id(appctx).replace("-", "");
		}

		// Current Unix time in seconds; for example, 123456789 ms gives "123456".
		qa.mSessionId = getCurTime();

		// After the four shared entries come version, system name, system version, model, locale,
		// two "0"s, "default", the raw user id (possibly null), param, and the attendee id with
		// null turned into "".
		LinkedList<Object> params = qa.prepareParams();	
		params.add(qa.mAppVersion);
		params.add(qa.mSystemName);
		params.add(qa.mSystemVersion);
		params.add(qa.mSystemModel);
		params.add(qa.mLocal);
		params.add("0");
		params.add("0");
		params.add("default");
		params.add(User.getUserAttendeeId()); // UserID
		params.add(param);
		
		String attendeeId = User.getUserAttendeeId();
		if (attendeeId == null) {
			attendeeId = "";
		}
		params.add(attendeeId); // Attendee id in params
		// Set before report so that events arriving before the reply see starting and do not
		// trigger a second start.
		qa.mStatus = ANALYTICS_STATUS.starting;
		worker = qa.report(ANALYTICS_METHOD_START_SESSION, k_QA_START_SESSION, params);
		return worker;
	}
	
	/**
	 * Same as startSession(Context appctx, String param), but blocks until the session 
	 * has fully initialized. This is used to ensure we get a valid session id.
	 * @param appctx
	 * @param param
	 */
	public void startSessionAndWait(Context appctx, String param) {
		Thread session = startSession(appctx, param);
		if (session != null)
			try {
				// Returns once the start reply is parsed or the call is cached; an interrupt is
				// ignored.
				session.join();
			} catch (InterruptedException e) {}
	}
	
	
	/**
	 * Stops an analytics session.
	 */
	public void stopSession(String param) {
		
		// Returns without a call when no session is active, so a repeated stop sends nothing.
		if (qa.mStatus == ANALYTICS_STATUS.stopping || qa.mStatus == ANALYTICS_STATUS.idle)
			return;
		LinkedList<Object> params = qa.prepareParams();
		params.add(param);
		qa.report(ANALYTICS_METHOD_STOP_SESSION, k_QA_STOP_SESSION, params);
		// report waits for the stop worker, so the call has finished or been cached before this
		// assignment.
		qa.mStatus = ANALYTICS_STATUS.stopping;
	}
	
	public void updateLocation(long curLat, long curLong, String param) {
		LinkedList<Object> params = qa.prepareParams();
		params.add(new Long(curLat));
		params.add(new Long(curLong));
		params.add(param);
		qa.report(ANALYTICS_METHOD_LOCATION_UPDATE, k_QA_LOCATION_UPDATE, params);
	}
	
	private String getAppVersion(Context appctx) {
		String version = "Version";
		PackageManager p = appctx.getPackageManager();

		PackageInfo info = null;
		try {
			info = p.getPackageInfo(appctx.getPackageName(), 0);
			// Falls back to "Version" when the package lookup fails.
			version = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e1) {
		}

		return version;
	}
	
	/**
	 * Report event for analytics endpoint.
	 * @param event Name/Id of event.
	 * @param param Additional parameters to associate with the event.
	 */
	public void reportEvent (String event, String ...param) {

		LinkedList<Object> params = qa.prepareParams();
		// For example, reportEvent("open", "a", "b") sends [key, time, session, device, "open",
		// "a", "b"].
		params.add(event);
		if (param != null)
			for (String aParam : param)
				params.add(aParam);
		qa.report(ANALYTICS_METHOD_MARK_EVENT, k_QA_REPORT_EVENT, params);
		
	}
	
	public void reportException(String exception, String param) {
		LinkedList<Object> params = qa.prepareParams();
		params.add(exception);
		params.add(param);
		qa.report(ANALYTICS_METHOD_MARK_EXCEPTION, k_QA_REPORT_EXCEPTION, params);
	}	
	
	private LinkedList<Object> prepareParams() {
		LinkedList<Object> params = new LinkedList<Object>();
		// Slot 2 holds the session id, which report overwrites after a restart.
		params.add(qa.mAnalyticsId);
		params.add(getCurTime());
		params.add(qa.mSessionId);
		params.add(qa.mUDID);
		return params;
	}
	
	private String toString(Object[] params) {
		// For example, {"k", null, 5} gives ["k", null, "5"], so numbers become quoted strings.
		String p = "[";
		// A null entry is written as null, so later entries keep their positions.
		for (int i=0; i<params.length; i++) {
			Object obj = params[i];
			if (obj != null)
				p += "\"" + obj.toString() + "\"";
			else
				p += "null";
			if (i != params.length-1)
				p += ", ";
		}
		p += "]";
		return p;
	}
	
	/**
	 * The analytics URL setting when set, else the app's RPC URL.
	 */
	private String getAnalyticsUrl() {
		// Read on each call, so the RPC URL is looked up anew each time.
		return TextUtils.isEmpty(mAnalyticsUrl) ? Globals.getRpcUrl() : mAnalyticsUrl;
	}

	private String getCurTime() {
		// Whole seconds since the epoch, as a decimal string.
		return String.valueOf(new Long(System.currentTimeMillis()/1000));
	}
	
	private Thread report(final String method, final int type, LinkedList<Object> params) {
		
		// A start call never restarts itself. Any other call made while idle or stopping starts a
		// session first, using the stored context or Globals.context.
		if ((qa.mStatus == ANALYTICS_STATUS.idle 
				|| qa.mStatus == ANALYTICS_STATUS.stopping)
				&& type != k_QA_START_SESSION) {
			
			// Start a new session to report event
			if (qa.mContext == null)
				qa.mContext = Globals.context;
			
			if (qa.mContext != null) {
				qa.startSession(qa.mContext, qa.mStartSessionParam);
				// The new session id replaces slot 2, so the event is filed under the new session.
				// The start runs on its own thread, so this event usually sees starting and gets
				// cached.
				params.set(2, qa.mSessionId);
			}
		}
		
		// Reached when startSession never ran, for example with no context; the event is logged
		// and dropped, and null is returned.
		if (TextUtils.isEmpty(qa.mSessionId)) {
			// mSessionId is never set.
			Log.e(TAG, "Fatal error: Session not found.");
		} else {
			JSONRPCWorker worker = qa.new JSONRPCWorker(method, type, params.toArray());
			worker.start();
			// Other types return their worker so a caller can join it, as startSessionAndWait
			// does.
			if (type == k_QA_STOP_SESSION) {
				// block until the stop event is reported
				try {
					worker.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				return worker;
			}
	
		}
		return null;
	}
	
	private void parseResults(int _type, JSONObject result, Object[] param) {
		try {
			// Concatenates the sent parameters only for the log line.
			String temp = "";
			for (int i=0; i < param.length; i++) {
				temp += param[i];
			}
			switch (_type) {
			case k_QA_LOCATION_UPDATE:
				Log.i(TAG, "Location update - " + result.toString() +" "+temp);
				break;
			case k_QA_REPORT_EVENT:
				Log.i(TAG, "Report event - " + result.toString()+" "+temp);
				break;
			case k_QA_REPORT_EXCEPTION:
				Log.i(TAG, "Report exception - " + result.toString()+" "+temp);
				break;
			case k_QA_START_SESSION:
				Log.i(TAG, "Start session - " + result.toString()+" "+temp);
				// A successful start moves to running and then flushes the cache in this same
				// worker thread.
				qa.mStatus = ANALYTICS_STATUS.running;
				clearCachedEvents();
				break;
			case k_QA_STOP_SESSION:
				Log.i(TAG, "Stop session - " + result.toString()+" "+temp);
				qa.mStatus = ANALYTICS_STATUS.idle;
				break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Synchronized so two workers do not upload the same rows at once. Uploads only when at least
	 * ten rows exist (nine rows return at once), the status is running, and Wi-Fi or mobile is
	 * connected.
	 */
	private synchronized void clearCachedEvents() {
		String sql = "SELECT * FROM cache";
		Cursor cursor = myDatabase.rawQuery(sql, null);
		if(cursor.getCount()!=0){
			if(cursor.getCount()<10){
				cursor.close();
				return;
			}else{
				cursor.moveToFirst();
			}
		}else{
			cursor.close();
			return;
		}
		ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null && qa.mStatus == ANALYTICS_STATUS.running && ((conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null && conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) 
				|| 
				(conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED))) {
			// try to upload cached events in a bulk upload; each cached call is one param
			LinkedList<Object> params = new LinkedList<Object>();
			// Bulk parameters are key, device id and "SILENT", followed by one JSON object per
			// cached row.
			params.add(qa.mAnalyticsId);
			params.add(qa.mUDID);		
			params.add("SILENT");
			JSONObject obj;
			// Every row is read, and only rows up to the last id read are deleted after the call,
			// so rows added while this loop runs stay for a later upload.
			long lastId = 0;
			for(int i=0; i<cursor.getCount(); i++){
				lastId = Math.max(lastId, cursor.getLong(0));
				String jsonString = cursor.getString(1);
				try {
					obj = new JSONObject(jsonString);
					params.add(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			JSONRPCClient rpcClient = JSONRPCHttpClient.create(getAnalyticsUrl());
			JSONObject result;
			try {
				result = (JSONObject)rpcClient.call(ANALYTICS_METHOD_MARK_BULK, String.valueOf(k_QA_REPORT_BULK), params.toArray());
				
				// Clear the cache
				{
					// Runs only when the bulk call returned without throwing; on failure all rows
					// stay for the next attempt.
					String delsql = "DELETE FROM cache WHERE _id <= ?";
					myDatabase.execSQL(delsql, new Object[] { lastId });
				}
				
				Log.i(TAG, "Bulk upload: " + result.toString());
			} catch (JSONRPCException e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to report cached events - " + e.getMessage());
			} catch (SQLException e){
				e.printStackTrace();
				Log.e(TAG, "Failed to delete contents from Cache - " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to report cached events - " + e.getMessage());
			}
		}
		cursor.close();
	}
	
	private void cacheEvent(String type, String method, Object[] objects) {
		JSONObject jsonRequest = new JSONObject();
		try {
			// The stored request has id, method and params, with params first built as text by
			// toString.
			jsonRequest.put("id", String.valueOf(type));
			jsonRequest.put("method", method);
			String jsonString = qa.toString(objects);
			jsonRequest.put("params", jsonString);
			ContentValues insertCache=new ContentValues();
			// Stripping backslashes and the quotes around the brackets turns "params":"[\"k\"]"
			// into "params":["k"], so params is stored as a real JSON array. Backslashes inside
			// values are removed as well.
			insertCache.put("cmd", jsonRequest.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]"));
			myDatabase.insert("cache", null, insertCache);
		} catch (JSONException e1) {
			Log.e(TAG, "Failed to cache analytics data - " + e1.getMessage());
		}		
	}

	/**
	 * Makes one RPC call per thread with the parameters captured when it is built.
	 */
	private class JSONRPCWorker extends Thread {
		private Object[] params;
		private int type;
		private String method;
		
		public JSONRPCWorker(String _method, int _type, Object[] _params) {
			params = _params;
			type = _type;
			method = _method;
		}
		
		public void run() {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only a start call may be sent before the status is running; any other call, or any
			// call without Wi-Fi or mobile, is cached.
			if (conn != null && (method.equals(ANALYTICS_METHOD_START_SESSION) || qa.mStatus == ANALYTICS_STATUS.running) && ((conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null && conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) 
					|| 
					(conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED))) {
				JSONRPCClient rpcClient = JSONRPCHttpClient.create(getAnalyticsUrl());

				try {
					JSONObject result = (JSONObject)rpcClient.call(method, String.valueOf(type), params);
					qa.parseResults(type, result, params);
				} catch (JSONRPCException e) {
					Log.e(TAG, "Failed to report "+method+" with params " + params.toString());
					e.printStackTrace();
					// Resetting to idle makes the next report try a new session.
					if (type == k_QA_START_SESSION)
						qa.mStatus = ANALYTICS_STATUS.idle;
					cacheEvent(String.valueOf(type), method, params);
				}		
			} else {
				// Cache the events if network not available
				cacheEvent(String.valueOf(type), method, params);
			}
				
			// Check to see if there are any cached events to upload
			clearCachedEvents();
		}
	}
	
}
