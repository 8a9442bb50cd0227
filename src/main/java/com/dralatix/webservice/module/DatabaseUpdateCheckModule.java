/*
 * Each update check uses its own module instance. startUpdateCheck stores the last update time and
 * queues type 256. The web service then asks getRequestParams for the positional params and hands
 * the reply object to handleResponse. A reply holding "isError" becomes a failure carrying that
 * value's text. Otherwise the flags and time are copied into the bundle, and the callback gets an
 * empty record list.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the conference database changed since the last update (type 256,
 * "checkDatabaseUpdate"). The answer goes to the callback as bundle booleans "db_update" (there are
 * changes) and "db_download" (fetch the whole database file rather than the changed rows), and the
 * long "vintage" (server time of the answer, epoch seconds).
 */
public class DatabaseUpdateCheckModule extends WebServiceModule {

	private final static String TAG = DatabaseUpdateCheckModule.class.getSimpleName();
	private String mLastServerUpdate;

	public static void startUpdateCheck(WebService ws, String lastServerUpdate, boolean cacheIfFails) {
		DatabaseUpdateCheckModule md = new DatabaseUpdateCheckModule(lastServerUpdate);
		ws.requestAsynchronously(256, md, cacheIfFails);
	}

	private DatabaseUpdateCheckModule(String lastServerUpdate) {
		mLastServerUpdate = lastServerUpdate;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		// Stays null for any type but 256; JSONRPCWebService reports a null request as a failure.
		RequestBundle s = null;
		switch (type) {
		case 256:
			s = getUpdateCheckParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	private RequestBundle getUpdateCheckParams(int type) {
		// Positional: context name, then the last server update (epoch seconds).
		Object[] params = new Object[] {
				DatabaseInfo.getCurrentContextName("Default"),
				mLastServerUpdate
		};
		// The empty URL makes the web service use the default RPC endpoint.
		return new WebServiceModule.RequestBundle("checkDatabaseUpdate", type, "", params);
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 256:
				// getBoolean throws JSONException if db_update is missing or not a boolean, and
				// the web service reports that as a failure. The other two values fall back to
				// false and 0 when absent.
				bundle.putBoolean("db_update", json.getBoolean("db_update"));
				bundle.putBoolean("db_download", json.optBoolean("db_download"));
				bundle.putLong("vintage", json.optLong("vintage"));
				callback.webServiceCallback(new ArrayList<ActiveRecord>(), bundle);
				break;
			}
		}
	}
}
