/*
 * Each public starter creates a module, fills mMeetingParams where needed and queues a type.
 * getRequestParams maps the type to a method name and positional params, and every successful
 * reply goes through handleMeetingsResponse. For 352 and 354, the token and attendee id are read
 * from User when the starter runs; for 353 they are read when the request is built. Link rows in a
 * reply are saved first. Meetings are saved only for 353 and 354. A reply holding "isError"
 * becomes a failure carrying its text.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick meetings: create one (type 352, "createMeeting"), fetch the user's meetings (353,
 * "getMeetings") and answer an invitation (354, "respondToMeeting"). The replies hold "Meetings"
 * and "AttendeeMeetingLinks" arrays; the links are saved here, and the meetings are passed to the
 * callback.
 */
public class MeetingsModule extends WebServiceModule {

	private final static String TAG = MeetingsModule.class.getSimpleName();
	/**
	 * Positional params captured by createMeeting or respondToMeeting; left null for getMeetings,
	 * whose params are built in getRequestParams.
	 */
	private Object[] mMeetingParams;

	/**
	 * Sends a new meeting; start and end are "yyyy-MM-dd" plus "h:mm a". The callback gets the
	 * created meeting unsaved (the caller saves it).
	 */
	public static void createMeeting(WebService ws, String title, String startDateTime, String endDateTime,
			String description, String location, String status, ArrayList<String> attendeeIds,
			String ownerId, String ownerType) {
		MeetingsModule md = new MeetingsModule();
		// The server reads these by position, starting with the token; attendeeIds is passed as
		// the list itself.
		md.mMeetingParams = new Object[] {
				User.getUserAuthenticationToken(),
				title,
				startDateTime,
				endDateTime,
				description,
				location,
				status,
				attendeeIds,
				ownerId,
				ownerType
		};
		// cacheIfFails is false here and for the other two starters, so a request that cannot be
		// delivered is reported and not queued.
		ws.requestAsynchronously(352, md, false);
	}

	/**
	 * Fetches the meetings the user owns or is invited to and saves them with their links; the
	 * callback gets the saved meetings.
	 */
	public static void getMeetings(WebService ws) {
		ws.requestAsynchronously(353, new MeetingsModule(), false);
	}

	/**
	 * Sends the user's answer to an invitation: status is a MEETING_RESPONSE name, message the
	 * decline text or "". The reply's meeting and links are saved; the callback gets the meeting.
	 */
	public static void respondToMeeting(WebService ws, String meetingId, String status, String message) {
		MeetingsModule md = new MeetingsModule();
		md.mMeetingParams = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				meetingId,
				status,
				message
		};
		ws.requestAsynchronously(354, md, false);
	}

	private MeetingsModule() {
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 352:
			s = new WebServiceModule.RequestBundle("createMeeting", type, "", mMeetingParams);
			break;
		case 353:
			// The token and attendee id are read now, on the worker thread, not when getMeetings
			// was called.
			s = new WebServiceModule.RequestBundle("getMeetings", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId()
			});
			break;
		case 354:
			s = new WebServiceModule.RequestBundle("respondToMeeting", type, "", mMeetingParams);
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
			case 352:
				handleMeetingsResponse(json, callback, bundle, false);
				break;
			case 353:
			case 354:
				// saveMeetings is true only for fetch and respond replies.
				handleMeetingsResponse(json, callback, bundle, true);
				break;
			}
		}
	}

	private void handleMeetingsResponse(JSONObject json, WebServiceCallback callback, Bundle bundle,
			boolean saveMeetings) throws JSONException {
		// The meetings array is required. If it is missing, getJSONArray throws before any link is
		// saved, and the web service reports a failure. The links array is optional.
		JSONArray meetingsArray = json.getJSONArray(Meeting.TABLE_NAME);
		JSONArray linksArray = json.optJSONArray(AttendeeMeetingLink.TABLE_NAME);
		ArrayList<Meeting> meetings = new ArrayList<Meeting>();
		// A bad entry is logged and skipped, so one bad meeting or link does not drop the rest.
		for (int i = 0; linksArray != null && i < linksArray.length(); i++) {
			try {
				// Links are stored before meetings, so a meeting that fails to parse still leaves
				// its links saved.
				new AttendeeMeetingLink(linksArray.getJSONObject(i)).save();
			} catch (Exception e) {
				Log.e(TAG, "Could not save meeting link: " + e.getMessage());
			}
		}
		for (int i = 0; i < meetingsArray.length(); i++) {
			try {
				Meeting meeting = new Meeting(meetingsArray.getJSONObject(i));
				if (saveMeetings) {
					meeting.save();
				}
				// When saveMeetings is false the meeting is still added, so createMeeting's
				// callback gets it. A meeting whose parse or save throws is not added.
				meetings.add(meeting);
			} catch (Exception e) {
				Log.e(TAG, "Could not save meeting: " + e.getMessage());
			}
		}
		// Called even when every entry failed, so the callback may get an empty list instead of a
		// failure.
		callback.webServiceCallback(meetings, bundle);
	}
}
