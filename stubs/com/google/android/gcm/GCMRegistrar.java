// Stand-in for the push (GCM) client's registrar: no push service exists here, so no device ever
// gets a registration id and a registration request only goes to the log.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class GCMRegistrar {

	private static final String TAG = GCMRegistrar.class.getSimpleName();

	/**
	 * Always "": no push service has issued an id.
	 */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/**
	 * Unlike the library, this sends no registration intent, so no registration callback ever
	 * follows.
	 */
	public static void register(Context context, String... senderIds) {
		Log.i(TAG, "no push service; registration for " + Arrays.toString(senderIds) + " not sent");
	}
}
