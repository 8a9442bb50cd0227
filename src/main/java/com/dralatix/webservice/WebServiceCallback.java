/*
 * Receives the outcome of a module request: records plus a Bundle of extras on success, or an
 * error text on failure.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Result of a web-service request. Both methods are called off the UI thread.
 */
public interface WebServiceCallback {

	void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras);

	/**
	 * The modules pass null extras when the server's reply holds "isError".
	 */
	void webServiceFail(String errorMessage, Bundle extras);
}
