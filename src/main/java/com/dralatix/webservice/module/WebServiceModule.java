/*
 * Defines the contract between the web service and its modules. For each type, a module first
 * gives a RequestBundle and is later handed the parsed reply for that same type, together with the
 * callback and a Bundle it may fill before calling back. RequestBundle's fields are final, but the
 * params array is stored and returned as the same array, so later changes to it by the caller show
 * through.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module builds the request for each of its types and turns the server's "result" object into
 * records for the callback.
 */
public abstract class WebServiceModule {

	public abstract RequestBundle getRequestParams(int type);

	public abstract void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException;

	/**
	 * One request: method name, type (sent as the request id), URL (empty for the app's RPC URL)
	 * and the positional params.
	 */
	public static class RequestBundle {
		private final String mMethod;
		private final int mType;
		private final String mUrl;
		/**
		 * Holds the caller's array itself, not a copy.
		 */
		private final Object[] mParams;

		public RequestBundle(String method, int type, String url, Object[] params) {
			mMethod = method;
			mType = type;
			mUrl = url;
			mParams = params;
		}

		public String getMethod() {
			return mMethod;
		}

		public int getType() {
			return mType;
		}

		public String getUrl() {
			return mUrl;
		}

		public Object[] getParams() {
			return mParams;
		}
	}
}
