/*
 * Carries a JSON-RPC request to a server by HTTP POST and parses the reply body as a JSON object.
 * Each call gets a fresh client from MyDefaultHttpClient and shuts its connection manager down
 * before returning, so no connection outlives a call. Transport problems become JSONRPCExceptions
 * with a cause, which marks them as retryable; a body that is not JSON becomes one without a
 * cause.
 */
package com.dralatix.quickstart.jsonrpc;

import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC over HTTP: each request is POSTed as a JSON body to the endpoint URL.
 */
public class JSONRPCHttpClient extends JSONRPCClient {

	private final String mUrl;

	/**
	 * Private; instances come only from create, typed as the abstract JSONRPCClient.
	 */
	private JSONRPCHttpClient(String url) {
		mUrl = url;
	}

	public static JSONRPCClient create(String url) {
		return new JSONRPCHttpClient(url);
	}

	@Override
	protected JSONObject doJSONRequest(JSONObject request) throws JSONRPCException {
		DefaultHttpClient client = MyDefaultHttpClient.getMyDefaultHttpClient();
		String body;
		try {
			MyDefaultHttpPost post = new MyDefaultHttpPost(mUrl);
			// The request is sent as its JSON text, encoded in UTF-8 and labelled
			// application/json.
			StringEntity entity = new StringEntity(request.toString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check and before the finally shuts the connection
			// down. A missing entity gives an empty body, which then fails to parse below.
			body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != HttpStatus.SC_OK) {
				// The IOException cause makes isTransportFailure true for any status other than
				// 200, such as 500. This JSONRPCException is not an IOException, so the catch
				// below lets it pass unchanged.
				throw new JSONRPCException("HTTP status " + status, new IOException("HTTP status " + status));
			}
		} catch (IOException e) {
			throw new JSONRPCException("IO error: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException raised while the post is built or sent is reported as a
			// bad URL.
			throw new JSONRPCException("Invalid URL: " + mUrl, e);
		} finally {
			// Runs on every path, including the throws above.
			client.getConnectionManager().shutdown();
		}

		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// No cause, so a malformed reply does not count as a transport failure.
			throw new JSONRPCException("Invalid JSON response: " + e.getMessage());
		}
	}
}
