/*
 * Stores failed JSON-RPC calls in a SQLite table and replays them oldest first on a background
 * thread each time the service is started. The static queue helpers each open the database, act on
 * it and close it. They are synchronized on the class, so inserts from request threads do not
 * interleave with reads and deletes from the replay thread. A row leaves the queue once it is
 * sent, refused by the server or found unreadable. A transport failure ends the run and keeps that
 * row and all later ones. The service stops itself after every run.
 */
package com.dralatix.webservice;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.jsonrpc.JSONRPCHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends again the requests that were queued because they could not be delivered
 * (requestAsynchronously with cacheIfFails), in the order they were queued, then stops itself.
 * The queue is a table in the app's private database WebServiceCache.db.
 */
public class WebServiceCacheService extends Service {

	private static final String TAG = WebServiceCacheService.class.getSimpleName();
	private static final String DB_NAME = "WebServiceCache.db";
	private static final String TABLE = "requests";
	/**
	 * Stops a second replay thread from starting while one is running; the thread clears it before
	 * calling stopSelf.
	 */
	private boolean mRunning = false;

	/**
	 * Adds a request to the queue.
	 */
	public static synchronized void queueRequest(Context context, String url, String method, String id, Object[] params) {
		JSONArray jsonParams = new JSONArray();
		// params must be non-null. Each one is wrapped so that collections, maps and arrays become
		// JSON values, and the whole list is stored as one JSON string.
		for (Object param : params) {
			jsonParams.put(JSONObject.wrap(param));
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("method", method);
		values.put("requestId", id);
		values.put("params", jsonParams.toString());
		SQLiteDatabase db = openQueue(context);
		db.insert(TABLE, null, values);
		db.close();
	}

	private static SQLiteDatabase openQueue(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// The table is created on every open, so the first caller finds it whether it queues or
		// reads; the AUTOINCREMENT _id gives the send order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, method TEXT, requestId TEXT, params TEXT)");
		return db;
	}

	private static synchronized ArrayList<QueuedRequest> readQueue(Context context) {
		ArrayList<QueuedRequest> requests = new ArrayList<QueuedRequest>();
		SQLiteDatabase db = openQueue(context);
		Cursor cursor = db.query(TABLE, new String[] { "_id", "url", "method", "requestId", "params" },
				null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			QueuedRequest request = new QueuedRequest();
			request.rowId = cursor.getLong(0);
			request.url = cursor.getString(1);
			request.method = cursor.getString(2);
			request.id = cursor.getString(3);
			request.params = cursor.getString(4);
			requests.add(request);
		}
		cursor.close();
		db.close();
		return requests;
	}

	private static synchronized void removeRequest(Context context, long rowId) {
		SQLiteDatabase db = openQueue(context);
		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(rowId) });
		db.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start during a run does nothing. A request queued after readQueue took its snapshot
		// waits for the next start.
		if (!mRunning) {
			mRunning = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					sendQueuedRequests();
					mRunning = false;
					stopSelf();
				}
			}, TAG).start();
		}
		// If the process is killed, the service is not recreated; the rows stay in the database
		// until the next explicit start.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Stops at the first request that still cannot be delivered and keeps it and the rest for the
	 * next run. A request the server answers (even with an error) leaves the queue.
	 */
	private void sendQueuedRequests() {
		for (QueuedRequest request : readQueue(this)) {
			try {
				// Rebuilds the Object[] from the stored JSON text; its elements come back as
				// org.json values such as JSONArray, JSONObject, String and numbers, not as the
				// Java types first passed in.
				JSONArray jsonParams = new JSONArray(request.params);
				Object[] params = new Object[jsonParams.length()];
				for (int i = 0; i < params.length; i++) {
					params[i] = jsonParams.get(i);
				}
				JSONRPCHttpClient.create(request.url).call(request.method, request.id, params);
			} catch (JSONRPCException e) {
				if (e.isTransportFailure()) {
					Log.d(TAG, "Still unable to send " + request.method + ": " + e.getMessage());
					// Returning here skips removeRequest, so this row and every later one stay
					// queued in order for the next run.
					return;
				}
				Log.d(TAG, "Server refused queued " + request.method + ": " + e.getMessage());
			} catch (JSONException e) {
				Log.e(TAG, "Dropping unreadable queued " + request.method);
			}
			// Reached after success, after a server-side error and after unreadable params, so
			// none of these rows is tried again.
			removeRequest(this, request.rowId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static class QueuedRequest {
		long rowId;
		String url;
		String method;
		String id;
		String params;
	}
}
