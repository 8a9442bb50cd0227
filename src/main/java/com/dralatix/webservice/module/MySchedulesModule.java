/*
 * One module instance per request carries the event id for add and remove, or null for a fetch. A
 * fetch reply replaces the locally stored event entries with the server's links. Add and remove
 * replies only confirm with an empty list. The token and attendee id come from User when the
 * request is built on the worker thread. A reply holding "isError" becomes a failure carrying its
 * text.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.AttendeeEventLink;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps My Schedule in step with the server: get (type 336, "getMySchedules"), add an event (337,
 * "addToMySchedule") and remove one (338, "removeFromMySchedule").
 */
public class MySchedulesModule extends WebServiceModule {

	private final static String TAG = MySchedulesModule.class.getSimpleName();
	/**
	 * Event id sent by 337 and 338; null for 336.
	 */
	private String mObjectId;

	/**
	 * Replaces the local event entries of My Schedule with the server's and passes them to the
	 * callback.
	 */
	public static void getMySchedules(WebService ws) {
		ws.requestAsynchronously(336, new MySchedulesModule(null), false);
	}

	public static void addToMySchedule(WebService ws, String eventObjectId) {
		ws.requestAsynchronously(337, new MySchedulesModule(eventObjectId), false);
	}

	public static void removeFromMySchedule(WebService ws, String objectId) {
		ws.requestAsynchronously(338, new MySchedulesModule(objectId), false);
	}

	private MySchedulesModule(String objectId) {
		mObjectId = objectId;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 336:
			s = new WebServiceModule.RequestBundle("getMySchedules", type, "", new Object[] {
					User.getUserAuthenticationToken(),
					User.getUserAttendeeId()
			});
			break;
		case 337:
			s = getChangeParams("addToMySchedule", type);
			break;
		case 338:
			s = getChangeParams("removeFromMySchedule", type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	private RequestBundle getChangeParams(String method, int type) {
		// Positional: token, attendee id, event id.
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId
		};
		// Add and remove send the same positional params and differ only in method name.
		return new WebServiceModule.RequestBundle(method, type, "", params);
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 336:
				handleGetMySchedulesResponse(json, callback, bundle);
				break;
			case 337:
			case 338:
				// The caller changes the local entry itself once the server has accepted.
				callback.webServiceCallback(new ArrayList<MySchedule>(), bundle);
				break;
			}
		}
	}

	/**
	 * The reply's "AttendeeEventLinks" array ({attendeeEventLinkId, attendeeId, eventId, qmActive,
	 * userAdded}) becomes the event entries of My Schedule: the old ones are deleted, each link is
	 * saved as an entry (title and times from the local event), userAdded as the server says.
	 */
	private void handleGetMySchedulesResponse(JSONObject json, WebServiceCallback callback, Bundle bundle) throws JSONException {
		// Read before anything is deleted, so a reply without this array throws here and the
		// existing entries are kept.
		JSONArray links = json.getJSONArray("AttendeeEventLinks");
		ArrayList<MySchedule> mySchedules = new ArrayList<MySchedule>();
		// Old entries are removed before the loop, so an entry that fails to save below is missing
		// locally until the next fetch succeeds.
		MySchedule.deleteMySchedulesOnly();
		for (int i = 0; i < links.length(); i++) {
			// This call is outside the try. A non-object entry throws out of the method after the
			// delete, keeps the entries already saved, and reaches the callback as a failure
			// through the web service.
			JSONObject obj = links.getJSONObject(i);
			// A bad entry is logged and skipped, so one bad link does not drop the rest.
			try {
				MySchedule mySchedule = MySchedule.getMyScheduleFRomAttendeeEventLink(new AttendeeEventLink(obj));
				// Applied only when the link carries the key; otherwise the entry keeps whatever
				// getMyScheduleFRomAttendeeEventLink set.
				if (obj.has(MySchedule.UserAdded)) {
					mySchedule.setValue(MySchedule.UserAdded, obj.getString(MySchedule.UserAdded));
				}
				mySchedule.save();
				mySchedules.add(mySchedule);
			} catch (Exception e) {
				Log.e(TAG, "Could not save My Schedule entry: " + e.getMessage());
			}
		}
		// Holds only the entries that saved, and may be empty.
		callback.webServiceCallback(mySchedules, bundle);
	}
}
