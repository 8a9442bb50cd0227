/*
 * A single-type module. contributePhoto queues type 368 without caching, and getRequestParams
 * sends the token and attendee id read when the request is built. handleResponse turns the reply
 * into either an upload URL in the bundle or a failure. A reply holding "isError" and a reply
 * without a non-empty "url" both go to webServiceFail.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server where a photo may be uploaded (type 368, "contributePhoto"). The reply's "url"
 * goes to the callback as bundle String "photoContriUrl".
 */
public class PhotosModule extends WebServiceModule {

	private final static String TAG = PhotosModule.class.getSimpleName();

	public static void contributePhoto(WebService ws) {
		ws.requestAsynchronously(368, new PhotosModule(), false);
	}

	private PhotosModule() {
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 368:
			s = new WebServiceModule.RequestBundle("contributePhoto", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId()
			});
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		// Stays null for other types, which the web service reports as a failure.
		return s;
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 368:
				// optString gives "" when url is missing, so a missing url and an empty one are
				// handled alike.
				String url = json.optString("url");
				if (TextUtils.isEmpty(url)) {
					callback.webServiceFail("No upload address received", null);
				} else {
					bundle.putString("photoContriUrl", url);
					// The record list is empty; the result is carried only by the bundle string.
					callback.webServiceCallback(new ArrayList<ActiveRecord>(), bundle);
				}
				break;
			}
		}
	}
}
