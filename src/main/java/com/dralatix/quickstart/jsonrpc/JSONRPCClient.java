/*
 * Builds a JSON-RPC request, hands it to the subclass's transport, and turns the answer into
 * either its result or a JSONRPCException. call is the only entry point: it packs the params,
 * sends them through doJSONRequest, then checks "error" before it reads "result". Subclasses only
 * carry the request, and all request shape and error handling live here.
 */
package com.dralatix.quickstart.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC client: builds the request {"id", "method", "params": [...]} and returns the
 * "result" of the answer. Subclasses carry the request to the server.
 */
public abstract class JSONRPCClient {

	/**
	 * Sends the request object and returns the whole answer object.
	 */
	protected abstract JSONObject doJSONRequest(JSONObject request) throws JSONRPCException;

	/**
	 * Calls a method with positional params; each param goes in as one array element (lists and
	 * arrays become JSON arrays). Returns the "result" value of the answer.
	 */
	public Object call(String method, String id, Object... params) throws JSONRPCException {
		JSONObject request = new JSONObject();
		JSONArray jsonParams = new JSONArray();
		try {
			for (Object param : params) {
				// wrap converts lists, maps and arrays to JSON types, so a String[] param becomes
				// one nested array, not several params.
				jsonParams.put(JSONObject.wrap(param));
			}
			request.put("id", id);
			request.put("method", method);
			request.put("params", jsonParams);
		} catch (JSONException e) {
			// Wrapped without a cause, so isTransportFailure is false for a request that could not
			// be built.
			throw new JSONRPCException("Invalid JSON request: " + e.getMessage());
		}

		JSONObject response = doJSONRequest(request);
		Object error = response.opt("error");
		// A missing "error" key (opt gives null) and an explicit "error": null (opt gives
		// JSONObject.NULL) both count as success.
		if (error != null && error != JSONObject.NULL) {
			// An error object with a message gives just that text, so {"message":"boom"} throws
			// "boom". Any other error value is thrown as its toString.
			if (error instanceof JSONObject && ((JSONObject) error).has("message")) {
				throw new JSONRPCException(((JSONObject) error).optString("message"));
			}
			throw new JSONRPCException(error.toString());
		}
		// null when the answer has no "result" key.
		return response.opt("result");
	}
}
