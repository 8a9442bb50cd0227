/*
 * Sends the three flags from saveSettings to the server in one type-384 request, without caching.
 * Success is reported as an empty record list with the bundle left as it came. Nothing in the
 * reply is read except "isError", whose text becomes the failure message. The flags are sent as
 * given, with no check on their values.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's privacy settings on the server (type 384, "saveSettings"): whether others may
 * see the e-mail and phone and may send messages, each 0 or 1.
 */
public class SettingsModule extends WebServiceModule {

	private final static String TAG = SettingsModule.class.getSimpleName();
	/**
	 * Stored as ints and sent in this order after the token and attendee id.
	 */
	private int mAllowEmail;
	private int mAllowPhone;
	private int mAllowMessage;

	public static void saveSettings(WebService ws, int allowEmail, int allowPhone, int allowMessage) {
		ws.requestAsynchronously(384, new SettingsModule(allowEmail, allowPhone, allowMessage), false);
	}

	private SettingsModule(int allowEmail, int allowPhone, int allowMessage) {
		mAllowEmail = allowEmail;
		mAllowPhone = allowPhone;
		mAllowMessage = allowMessage;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 384:
			// Positional: token, attendee id, allowEmail, allowPhone, allowMessage.
			s = new WebServiceModule.RequestBundle("saveSettings", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId(),
					mAllowEmail,
					mAllowPhone,
					mAllowMessage
			});
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 384:
				// Any reply without "isError" counts as saved.
				callback.webServiceCallback(new ArrayList<ActiveRecord>(), bundle);
				break;
			}
		}
	}
}
