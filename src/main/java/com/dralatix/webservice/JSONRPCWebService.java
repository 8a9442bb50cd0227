/*
 * Runs each module request on its own new thread. The module supplies the method, params and
 * optional URL for a type, and the call goes out over JSON-RPC with the type as its id. A
 * JSONObject result goes back to the module's handleResponse, which reports through the shared
 * callback. Every failure along the way ends in webServiceFail with a fresh empty Bundle: a
 * missing request, an RPC exception, a non-object result or a parse error.
 */
package com.dralatix.webservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.jsonrpc.JSONRPCHttpClient;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends module requests as JSON-RPC to Globals.getRpcUrl() (or the request's own URL) on a worker
 * thread and gives the "result" object to the module, which reports to the callback.
 */
public class JSONRPCWebService implements WebService {

	private static final String TAG = JSONRPCWebService.class.getSimpleName();
	private final WebServiceCallback mCallback;

	public JSONRPCWebService(WebServiceCallback callback) {
		mCallback = callback;
	}

	@Override
	public void requestAsynchronously(final int type, final WebServiceModule module, final boolean cacheIfFails) {
		// Each request gets a new thread, so concurrent requests finish in no set order, and
		// callbacks run on these threads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				request(type, module, cacheIfFails);
			}
		}, TAG).start();
	}

	/**
	 * A request that cannot be delivered is queued when cacheIfFails is set; the caller is told of
	 * the failure either way. Errors the server answers with are never queued.
	 */
	private void request(int type, WebServiceModule module, boolean cacheIfFails) {
		WebServiceModule.RequestBundle rb = module.getRequestParams(type);
		if (rb == null) {
			mCallback.webServiceFail("No request for type " + type, new Bundle());
			return;
		}
		// A null or empty module URL falls back to the global RPC endpoint; every module shown
		// passes "".
		String url = TextUtils.isEmpty(rb.getUrl()) ? Globals.getRpcUrl() : rb.getUrl();
		// The type doubles as the JSON-RPC id; for example, type 256 is sent with id "256", and
		// that id is also stored with a queued request.
		String id = String.valueOf(type);

		Object result;
		try {
			result = JSONRPCHttpClient.create(url).call(rb.getMethod(), id, rb.getParams());
		} catch (JSONRPCException e) {
			if (cacheIfFails && e.isTransportFailure()) {
				// The same url, method, id and params are stored, so a later replay repeats the
				// identical call.
				WebServiceCacheService.queueRequest(Globals.context, url, rb.getMethod(), id, rb.getParams());
			}
			mCallback.webServiceFail(e.getMessage(), new Bundle());
			return;
		}

		// A null, array or primitive result cannot go to handleResponse, which takes a JSONObject.
		if (!(result instanceof JSONObject)) {
			mCallback.webServiceFail("Unexpected response to " + rb.getMethod() + ": " + result, new Bundle());
			return;
		}
		try {
			// The module fills this new Bundle with its extras before it calls the callback.
			module.handleResponse(type, (JSONObject) result, mCallback, new Bundle());
		} catch (JSONException e) {
			mCallback.webServiceFail("Invalid response to " + rb.getMethod() + ": " + e.getMessage(), new Bundle());
		}
	}
}
