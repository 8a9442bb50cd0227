/*
 * Each static entry point builds a fresh instance that holds that call's arguments and queues it
 * with WebService.requestAsynchronously under a type number. getRequestParams and handleResponse
 * both switch on that same number, so the type picks both the RPC method and how its reply is
 * read. The fields are written only before the request is queued, so one instance serves exactly
 * one request. Fetched posts reach the callback unsaved, while a post the server returns after a
 * submit is saved before the callback sees it.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpeakOuts: fetch posts (type 400, "getSpeakOuts") and post one (401, "submitSpeakOut"). A post
 * is general when tableReference and tableIdentifier are empty, otherwise it belongs to that
 * object.
 */
public class SpeakOutsModule extends WebServiceModule {

	private final static String TAG = SpeakOutsModule.class.getSimpleName();
	private String mContent;
	private String mTableReference;
	private String mTableIdentifier;
	/**
	 * Used only by type 400. It is also the fallback VINTAGE value when the reply has no vintage,
	 * so a caller that stores VINTAGE keeps its previous mark.
	 */
	private long mSince;
	private int mLimit;

	/**
	 * Fetches posts changed after since (epoch seconds), at most limit of them (-1 = all). The
	 * callback gets unsaved SpeakOut records (the caller saves them) and the bundle long "VINTAGE".
	 */
	public static void getSpeakOuts(WebService ws, String tableReference, String tableIdentifier, long since, int limit) {
		// Content is null because a fetch sends none.
		SpeakOutsModule md = new SpeakOutsModule(null, tableReference, tableIdentifier);
		md.mSince = since;
		md.mLimit = limit;
		ws.requestAsynchronously(400, md, false);
	}

	/**
	 * Posts a SpeakOut; a post the server returns is saved here.
	 */
	public static void submitSpeakOut(WebService ws, String content, String tableReference, String tableIdentifier) {
		ws.requestAsynchronously(401, new SpeakOutsModule(content, tableReference, tableIdentifier), false);
	}

	private SpeakOutsModule(String content, String tableReference, String tableIdentifier) {
		mContent = content;
		mTableReference = tableReference;
		mTableIdentifier = tableIdentifier;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		// Stays null for an unknown type, after logging, so the caller gets null rather than an
		// exception.
		RequestBundle s = null;
		switch (type) {
		case 400:
			// Positional: token, table reference, table identifier, since, limit.
			s = new WebServiceModule.RequestBundle("getSpeakOuts", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					mTableReference,
					mTableIdentifier,
					mSince,
					mLimit
			});
			break;
		case 401:
			// Positional: token, attendee id, content, table reference, table identifier.
			s = new WebServiceModule.RequestBundle("submitSpeakOut", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId(),
					mContent,
					mTableReference,
					mTableIdentifier
			});
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		// A reply carrying isError fails the callback with that value's text and skips parsing,
		// whatever the type.
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			// There is no default case: an unknown type without isError calls neither callback
			// method.
			switch (type) {
			case 400:
				// Example: with since 1000, a reply without vintage puts 1000 in VINTAGE, and a
				// reply with vintage 1500 puts 1500.
				bundle.putLong("VINTAGE", json.optLong("vintage", mSince));
				callback.webServiceCallback(readSpeakOuts(json, false), bundle);
				break;
			case 401:
				// The records are saved inside readSpeakOuts because save is true.
				callback.webServiceCallback(readSpeakOuts(json, true), bundle);
				break;
			}
		}
	}

	/**
	 * Reads the reply's "SpeakOuts" array (absent = none).
	 */
	private ArrayList<SpeakOut> readSpeakOuts(JSONObject json, boolean save) throws JSONException {
		ArrayList<SpeakOut> speakOuts = new ArrayList<SpeakOut>();
		// optJSONArray gives null when the key is missing or not an array; the loop guard turns
		// that into an empty list.
		JSONArray array = json.optJSONArray(SpeakOut.TABLE_NAME);
		for (int i = 0; array != null && i < array.length(); i++) {
			// A bad entry is logged and skipped, so one bad post does not drop the rest.
			try {
				SpeakOut speakOut = new SpeakOut(array.getJSONObject(i));
				if (save) {
					speakOut.save();
				}
				speakOuts.add(speakOut);
			} catch (Exception e) {
				Log.e(TAG, "Could not read SpeakOut: " + e.getMessage());
			}
		}
		return speakOuts;
	}
}
