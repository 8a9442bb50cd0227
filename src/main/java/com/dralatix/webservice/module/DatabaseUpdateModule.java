/*
 * Brings the local conference database up to date from the server in one of two ways: it downloads
 * a full gzip-compressed database file on a background thread, or it requests a delta (request
 * type 257) whose JSON tables are written record by record inside one database transaction. The
 * static entry points build an instance that carries the context name and the last-update
 * timestamp. getRequestParams and handleResponse, overrides of WebServiceModule, build the delta
 * request from those fields and apply its reply. Progress and completion go to the
 * DatabaseUpdateProgressInterface held by the instance, not to the WebServiceCallback.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.webservice.MyDefaultHttpPost;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdateModule extends WebServiceModule {

	private final static String TAG = DatabaseUpdateModule.class
			.getSimpleName();
	/**
	 * Must be non-null, because handleDatabaseUpdateResponse and downloadDBFile call it without
	 * checking.
	 */
	private DatabaseUpdateProgressInterface mDbUpCb;
	private String mDbContextName;
	private String mLastUpdateTimestamp;

	/**
	 * Queues a delta update of type 257. A null callback is only logged; the request is still
	 * sent, and the callback is needed again when the reply is applied.
	 */
	public static void startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String timestamp, String dbCtxName) {
		if(cb == null)
			Log.e(TAG, "A DatabaseUpdateProgressInterface is required to initiate db update");
		DatabaseUpdateModule md = new DatabaseUpdateModule(cb, timestamp, dbCtxName);
		ws.requestAsynchronously(257, md, false);
	}
	
	/**
	 * Downloads the full database to newFilePath; falls back to a delta update
	 * if the download fails.
	 */
	public static void startDownload(final WebService ws, final DatabaseUpdateProgressInterface cb, final String timestamp, final String dbCtxName, final String newFilePath) {
		// An empty or null path does nothing at all: there is no download and no delta fallback.
		if(!TextUtils.isEmpty(newFilePath)) {
			final DatabaseUpdateModule md = new DatabaseUpdateModule(cb, timestamp, dbCtxName);
			// The download runs on its own thread, so every callback made from run() arrives on
			// that thread, not on the caller's.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					cb.onDatabaseDownloadStart();
					// On success the file goes to Database.encryptDatabase before the completion
					// callback. On failure the same instance requests a delta update, so its
					// timestamp and context name carry over.
					if(md.downloadDBFile(newFilePath)) {
						Database.encryptDatabase(Globals.context, new File(newFilePath), "ConferenceDB.db", DatabaseInfo.getCurrentContextName(null));
						cb.onDatabaseDownloadCompleted(newFilePath, dbCtxName);
					} else { //TODO: update with information about failure?
						ws.requestAsynchronously(257, md, false);
					}
				}
			}).start();
		}
	}
	
	private DatabaseUpdateModule(DatabaseUpdateProgressInterface cb, String timestamp, String dbCtxName) {
		mLastUpdateTimestamp = timestamp;
		mDbUpCb = cb;
		// An empty or null context name falls back to the current context, with "Default" passed
		// to DatabaseInfo.getCurrentContextName.
		mDbContextName = TextUtils.isEmpty(dbCtxName) ? DatabaseInfo.getCurrentContextName("Default") : dbCtxName;
	}
	
	//disabling default constructor
	private DatabaseUpdateModule() {
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		// Only type 257 is known; any other type is logged and null is returned.
		switch (type) {
		case 257:
			s = getDatabaseUpdateParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {

		// A reply carrying an "isError" key fails with that value's text and is not applied. A
		// reply of a type other than 257 is dropped without any callback.
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 257:
				handleDatabaseUpdateResponse(json, callback);
				break;
			}
		}
	}
	
	/**
	 * Handles the JSON response from the server.
	 *
	 * Every JSONArray in the response is merged into the database by
	 * saving each of its objects as a new record in the table named by the key.
	 * Keys containing "Participant", "ImportArticles" or "AttendeeTrackLinks"
	 * are ignored. The "vintage" value is stored as the last server update.
	 * 
	 * @param json
	 * @param callback
	 */
	private void handleDatabaseUpdateResponse(JSONObject json, WebServiceCallback callback) {
		if (json != null) {
			int totalNumberOfJSONObjectKeys = 0;

			Database db = Database.getInstance(Globals.context, "ConferenceDB.db");
			String vintage = "0";
			Iterator it = json.keys();
			JSONArray curTable;

			// Progress is measured against all top-level keys, but ignored keys never raise
			// objectCounter, so the bar can finish below 100: with 10 keys of which 2 are ignored,
			// the last step reports 80.
			totalNumberOfJSONObjectKeys = json.length();
			int progressPercentage = 0;
			int objectCounter = 0;

			// All records of one reply go into a single transaction. It is marked successful only
			// after the loop has visited every key, and endTransaction in finally closes it in
			// every case.
			db.beginTransaction();

			String name = null;

			try {
				while (it.hasNext()) {
					name = (String) it.next();
					if (!name.contains("Participant")
							&& !name.contains("ImportArticles")
							&& !name.contains("AttendeeTrackLinks")) {
						objectCounter++;
						progressPercentage = (int) (((float) objectCounter / (float) totalNumberOfJSONObjectKeys) * 100);
						mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, progressPercentage);
					} else {
						Log.d(TAG,
								"Ignoring Participant, ImportArticles or AttendeeTrackLinks from JSON"); // ignore
						continue;
					}

					try {
						curTable = json.optJSONArray(name);
						// A non-array value is not a table. Only a key equal to "vintage", in any
						// case, is kept as the new server timestamp; "count" and any other scalar
						// are skipped.
						if (curTable == null) {
							if (!name.equalsIgnoreCase("count")
									&& name.equalsIgnoreCase("vintage")) {
								vintage = json.get(name).toString();
							}
							continue;
						}

						for (int i = 0; i < curTable.length(); i++) {
							try {
								JSONObject obj = curTable.getJSONObject(i);
								// Each object becomes a new record in the table named by the key,
								// so the reply's key names must match table names.
								ActiveRecord newRecord = new ActiveRecord(obj, name);
								newRecord.save();
							} catch (NullPointerException e) {
								// A NullPointerException while building or saving a record is
								// taken to mean the table does not exist; the import still
								// continues with the other tables.
								e.printStackTrace();
								Log.d(TAG,
										"NullPointerException: Could not find table in Database: " + name);
								// skip the rest of this table
								break;
							} catch (Exception e) {
								// Any other failure skips just this record, and the import goes on
								// with the next index.
								Log.d(TAG, "Could not initialize or commit JSON update: "  + e.getMessage());
							}
							db.yieldIfContendedSafely(5000);
						}

					} catch (JSONException e) {
						// Errors for one key are logged and the loop moves to the next key; they
						// do not abort the transaction.
						Log.d(TAG, e.getMessage());

					} catch (IllegalStateException e) {
						Log.d(TAG, e.getMessage());
						
					} catch (Exception e) {
						Log.d(TAG, e.getMessage());
						e.printStackTrace();
					}
				}

				// Reached only after every key was visited.
				if (db.inTransaction()) {
					db.setTransactionSuccessful();
				}

			} catch (Exception e) {
				// abort the update; the transaction is not marked successful
				Log.e(TAG, "Database update aborted: " + e.getMessage());
				// Only failures outside the per-key handlers reach here. The caller learns of them
				// through the WebServiceCallback, and neither the stored timestamp nor the
				// completion callback is touched.
				callback.webServiceFail(e.toString(), null);
				return;
			} finally {
				db.endTransaction();
			}

			// This runs only when no exception aborted the import. If no vintage key arrived, 0 is
			// stored.
			Database.setLastServerUpdate(Long.parseLong(vintage));
			mDbUpCb.onDatabaseUpdateCompleted();
		}
	}

	private RequestBundle getDatabaseUpdateParams(int type) {
		// The server receives the context name first and the last-update timestamp second.
		Object[] params = new Object[] { mDbContextName, mLastUpdateTimestamp};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"downloadDeltaDB", type, "",
				params);
		return r;
	}
	
	/**
	 * Returns false on a non-200 status, a body that is not gzip-encoded, or any exception.
	 */
	private boolean downloadDBFile(String newFile) {
		try {
			// Reports 0 percent before connecting, so the listener sees the download begin even if
			// it then fails at once.
			mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, 0);
			// Open a HTTP connection to the URL
			URL url = new URL(Globals.CUSTOM.DB_DOWNLOAD_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Sent as a POST with output enabled but no body written; getResponseCode sends the
			// request and waits for the status.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("User-Agent",
					MyDefaultHttpPost.getAuthenticationHeader());
			conn.setDoOutput(true);
			int status = conn.getResponseCode();

			if (status != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			} else {
				String encoding = conn.getContentEncoding();
				int contentLen = conn.getContentLength();
				// Only a gzip Content-Encoding is accepted; any other encoding, deflate included,
				// or an absent one returns false.
				if (encoding != null
						&& encoding.toLowerCase().compareTo("gzip") == 0) {
					int bufferSize = 1024;
					InputStream input = new GZIPInputStream(conn.getInputStream());
					File dbDir = new File(Globals.CUSTOM.DB_LOCATION);
					if (!dbDir.exists()) {
						// mkdir creates only the last directory level. If a parent is missing, the
						// directory stays absent, FileOutputStream then throws, and the method
						// returns false.
						dbDir.mkdir();
					}
					FileOutputStream myOutput = new FileOutputStream(newFile);
					byte[] buffer = new byte[bufferSize];
					int length = 0, totalLength = 0;

					int curProgress = 0;
					int oldProgress = -1;

					// A read that returns 0 or -1 ends the copy.
					while ((length = input.read(buffer)) > 0) { 
						// read stream from server
						totalLength += length;
						myOutput.write(buffer, 0, length); // write to local file

						// send progress bar update
						curProgress = (int) (((float) totalLength * 100) / (float) contentLen);
						if (curProgress > 99) {
							curProgress = 99;

							if (curProgress != oldProgress) {
								mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, curProgress);
								oldProgress = curProgress;
							}
							//This sets the minimum percentage for each update increment
						} else if (curProgress != oldProgress
								&& curProgress - oldProgress > 15) { 
							mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, curProgress);
							oldProgress = curProgress;
						}
					}

					// Reaching here means the whole stream was written to the file, so true is
					// returned.
					myOutput.flush();
					myOutput.close();
					input.close();
				} else {
					conn.disconnect();
					return false;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Callbacks for both paths. A full download sends onDatabaseDownloadStart, then DownloadingDb
	 * and UpdatingDb progress, then onDatabaseDownloadCompleted with the file path and context
	 * name. A delta import sends UpdatingDb progress for each counted key and then
	 * onDatabaseUpdateCompleted.
	 */
	public interface DatabaseUpdateProgressInterface {
		void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status, int percentage);
		void onDatabaseUpdateCompleted();
		void onDatabaseDownloadStart();
		void onDatabaseDownloadCompleted(String dbPath, String dbContextName);
	}

	public enum UPDATE_STATUS {
		DownloadingDb, UpdatingDb, DownloadingUpdates
	}


	
}
