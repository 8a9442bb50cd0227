/*
 * Checked exception for failed calls. Whether a cause is set is what tells a transport failure
 * from an error the server answered with.
 */
package com.dralatix.quickstart.jsonrpc;

/**
 * Thrown when a JSON-RPC call fails: either the server answered with an "error", or the request
 * could not be carried out (the cause is then the transport exception).
 */
public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * True when the request never got a JSON-RPC answer (no connection, timeout, bad HTTP status),
	 * so sending it again later may succeed.
	 */
	public boolean isTransportFailure() {
		// Any cause counts, so only the two-argument constructor marks a transport failure.
		// Message-only errors, such as a server "error" or JSON that will not parse, give false.
		return getCause() != null;
	}
}
