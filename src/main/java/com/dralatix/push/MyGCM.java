/*
 * Starts push registration only for a logged-in attendee whose device has no registration id yet;
 * in every other case the call returns without contacting the service.
 */
package com.dralatix.push;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.google.android.gcm.GCMRegistrar;

/**
 * Push registration for the logged-in attendee: asks the push service for a registration id when
 * the device has none yet.
 */
public class MyGCM {

	/**
	 * Nothing is done while logged out (empty attendee id) or once the device holds a
	 * registration id; the app key names the app to the push service.
	 */
	public static void registerWithQS(Context context, String attendeeId) {
		if (TextUtils.isEmpty(attendeeId)) {
			return;
		}
		// GCMRegistrar keeps the registration id on the device and returns an empty string when
		// there is none, so once an id is stored, later calls do nothing.
		if (TextUtils.isEmpty(GCMRegistrar.getRegistrationId(context))) {
			GCMRegistrar.register(context, Globals.APPLICATION.APP_KEY);
		}
	}
}
