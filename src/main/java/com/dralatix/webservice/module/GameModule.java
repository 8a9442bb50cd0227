/*
 * Submits one game activity for the signed-in attendee as request type 288 and turns the server's
 * reply into a Bundle. submitGameAction stores the activity and game codes in a new instance, and
 * getRequestParams builds the "gameSubmit" call from them. handleResponse then passes any JSON
 * reply without "isError" to handleGameSubmitResponses, which decides between success and failure.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This module is designed to support functionality for "game"
 * 
 * Current call supported is an activity submit
 */
public class GameModule extends WebServiceModule {
	private final static String TAG = GameModule.class.getSimpleName();
	
	public static void submitGameAction(WebService ws, String activityCode, String gameCode) {
		GameModule md = new GameModule(activityCode, gameCode);
		ws.requestAsynchronously(288, md, false);
	}

	private GameModule() {
		// not implemented
	}
	
	private String activityActionCode;
	private String gameCode;
	
	private GameModule(String activityActionCode, String gameCode) {
		this.activityActionCode = activityActionCode;
		this.gameCode = gameCode;
	}
	
		
	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 288:
			s = getGameSubmitParams(type);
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
			case 288:
				handleGameSubmitResponses(json, callback);
				break;
			default:
				// Any other type is treated as a game submit reply too.
				handleGameSubmitResponses(json, callback);	
			}
		}
	}
	
	private void handleGameSubmitResponses(JSONObject json, WebServiceCallback callback) throws JSONException {
		String text = "";
		String headerNote = "";
		// If "text" is missing, the exception also skips reading "headerNote", so the call ends in
		// failure.
		try {
			text = json.get("text").toString();
			headerNote = json.getString("headerNote").toString();
		} catch (JSONException e) {
			Log.e(TAG, "Parsing Game Submit JSON", e);
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("gameResponseText", text);
		bundle.putString("gameResponseHeaderText", headerNote);

		// Success depends only on headerNote. A reply with text but an empty or missing headerNote
		// is reported as a failure with null arguments.
		if (!TextUtils.isEmpty(headerNote)) {
			callback.webServiceCallback(null, bundle);
		} else {
			callback.webServiceFail(null, null);
		}
	}
	
	private RequestBundle getGameSubmitParams(int type) {
		// Values are sent in this order: auth token, attendee id, activity code, game code,
		// current context name.
		Object[] gameSubmitParamObjects = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				this.activityActionCode,
				this.gameCode,
				DatabaseInfo.getCurrentContextName(null)
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"gameSubmit", type, "",
				gameSubmitParamObjects);
		
		return r;
	}
	
	public enum GAME_ACTIVITY_ACTION_CODE {
		checkin,
		survey,
		contact,
		message, 
		twitter,
		flash,
		speakout,
		photo
	}
}
