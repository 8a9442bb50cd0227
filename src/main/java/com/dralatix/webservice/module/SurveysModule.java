/*
 * Wraps two write-only RPC calls. A static entry point fills a fresh instance and queues it under
 * type 416 or 417. getRequestParams turns the stored fields into the positional params for that
 * type. handleResponse either reports the server's isError text or calls back with an empty record
 * list, because neither reply yields records.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a question for a session's Q&A (type 416, "submitPost"); an empty event id means a general
 * question. Sends a taken survey's answers (type 417, "submitSurvey").
 */
public class SurveysModule extends WebServiceModule {

	private final static String TAG = SurveysModule.class.getSimpleName();
	private String mObjectId;
	private String mComment;
	private String mSurveyId;
	private String mEventId;
	/**
	 * Sent as a JSONArray inside the params, as the caller built it.
	 */
	private JSONArray mResponses;

	public static void submitPost(WebService ws, String eventObjectId, String comment) {
		ws.requestAsynchronously(416, new SurveysModule(eventObjectId, comment), false);
	}

	/**
	 * The answers of a survey taken for a session (eventId, "" for a general survey): one object per
	 * answer with surveyQuestionId, surveyAnswerId ("" for an open-ended question) and response.
	 */
	public static void submitSurvey(WebService ws, String surveyId, String eventId, JSONArray responses) {
		// The post fields are left null, because type 417 never reads them.
		SurveysModule md = new SurveysModule(null, null);
		md.mSurveyId = surveyId;
		md.mEventId = eventId;
		md.mResponses = responses;
		ws.requestAsynchronously(417, md, false);
	}

	private SurveysModule(String objectId, String comment) {
		mObjectId = objectId;
		mComment = comment;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		// Stays null after logging when the type is not 416 or 417.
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
		case 417:
			// Positional: token, attendee id, survey id, event id, answers.
			s = new WebServiceModule.RequestBundle("submitSurvey", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId(),
					mSurveyId,
					mEventId,
					mResponses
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
			// Both types share one success path. Any other type without isError gets no callback
			// at all.
			case 416:
			case 417:
				// Success carries no data, so the callback only learns that the call went through.
				callback.webServiceCallback(new ArrayList<ActiveRecord>(), bundle);
				break;
			}
		}
	}
}
