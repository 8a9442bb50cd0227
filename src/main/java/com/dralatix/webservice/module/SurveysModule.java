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
 * Sends a question for a session's Q&A (type 416, "submitPost"); an empty event id means a general
 * question.
 */
public class SurveysModule extends WebServiceModule {

	private final static String TAG = SurveysModule.class.getSimpleName();
	private String mObjectId;
	private String mComment;

	public static void submitPost(WebService ws, String eventObjectId, String comment) {
		ws.requestAsynchronously(416, new SurveysModule(eventObjectId, comment), false);
	}

	private SurveysModule(String objectId, String comment) {
		mObjectId = objectId;
		mComment = comment;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 416:
			// Positional: token, attendee id, event id, question.
			s = new WebServiceModule.RequestBundle("submitPost", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId(),
					mObjectId,
					mComment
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
			case 416:
				callback.webServiceCallback(new ArrayList<ActiveRecord>(), bundle);
				break;
			}
		}
	}
}
