/*
 * Builds a new HTTP client on every call, with connect and read timeouts taken from
 * Globals.CUSTOM. Nothing is shared between callers, so each caller owns its client and should
 * shut its connection manager down when done, as JSONRPCHttpClient does.
 */
package com.dralatix.quickstart.jsonrpc;

import com.dralatix.quickstart.configuration.Globals;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client the app uses for its server calls and downloads, with the app's timeouts.
 */
public class MyDefaultHttpClient {

	public static DefaultHttpClient getMyDefaultHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Both values are in milliseconds: the first bounds opening the connection, the second
		// bounds each wait for response data.
		HttpConnectionParams.setConnectionTimeout(params, Globals.CUSTOM.CONNECTION_REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, Globals.CUSTOM.CONNECTION_RESPONSE_TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
