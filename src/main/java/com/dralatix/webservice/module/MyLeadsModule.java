/*
 * Reads and edits the user's lead list through three request types: 320 fetches the list, and 321
 * removes or 322 adds one lead identified by object id, PIN code and timestamp. Each static entry
 * point builds an instance holding those values and queues it. getRequestParams maps the type to a
 * named call with its argument array. handleResponse turns the "Leads" array from the reply to any
 * of the three types into MyLead objects for the callback.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeadsModule extends WebServiceModule {

	private final static String TAG = MyLeadsModule.class.getSimpleName();
	/**
	 * Set only for remove and add; a fetch leaves these null because it uses the no-argument
	 * constructor.
	 */
	private String mObjectId;
	private String mPINCode;
	private String mTimeStamp;

	public static void getMyLeads(WebService ws) {
		// The fetch is queued with false as the last flag, while remove and add pass true.
		ws.requestAsynchronously(320, new MyLeadsModule(), false);
	}
	
	public static void removeFromMyLeads(WebService ws, String objectId, String PINCode, String timeStamp) {
		MyLeadsModule md = new MyLeadsModule(objectId, PINCode, timeStamp);
		ws.requestAsynchronously(321, md, true);
	}
	
	public static void addToMyLeads(WebService ws, String objectId, String PINCode, String timeStamp) {
		MyLeadsModule md = new MyLeadsModule(objectId, PINCode, timeStamp);
		ws.requestAsynchronously(322, md, true);
	}
	
	private MyLeadsModule() {
		//not implemented
	}
	
	private MyLeadsModule(String objectId, String PINCode, String timeStamp) {
		mObjectId = objectId;
		mPINCode = PINCode;
		mTimeStamp = timeStamp;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		// Any type other than 320 to 322 is logged and null is returned.
		RequestBundle s = null;
		switch (type) {
		case 320:
			s = getGetLeadsParams(type);
			break;
		case 321:
			s = getRemoveMyLeadParams(type);
			break;
		case 322:
			s = getAddMyLeadParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}
	
	private RequestBundle getGetLeadsParams(int type) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"getMyLeads", type, "",
				params);
		return r;
	}
	
	private RequestBundle getRemoveMyLeadParams(int type) {
		// Add and remove send the same six values in the same order; they differ only in the
		// trailing action string and the call name.
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Remove"
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"removeMyLead", type, "",
				params);
		return r;
	}
	
	private RequestBundle getAddMyLeadParams(int type) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Add"
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"addMyLead", type, "",
				params);
		return r;
	}
	
	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		// An "isError" reply fails with that value's text. Types outside 320 to 322 get no
		// callback.
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			// Get, remove and add all answer with the user's lead list.
			switch (type) {
			case 320:
			case 321:
			case 322:
				handleGetMyLeadsResponses(json, callback, bundle);
				break;
			}
		}
	}
	
	/**
	 * A missing "Leads" array throws JSONException to the caller. An empty array delivers an empty
	 * list.
	 */
	private void handleGetMyLeadsResponses(JSONObject json, WebServiceCallback callback, Bundle bundle) throws JSONException {
		ArrayList<MyLead> myLeadsList = new ArrayList<MyLead>();
		//get JSONArray of leads
		JSONArray myLeadsArray = json.getJSONArray("Leads");
		for (int i = 0; i < myLeadsArray.length(); i++) {
			// getJSONObject sits outside the try, so an element that is not an object throws to
			// the caller and the whole list is lost.
			JSONObject obj = myLeadsArray.getJSONObject(i);
			try {
				MyLead mMyLead = MyLead.getMyLeadFromJSONArray(obj);
				// Elements that yield null, or whose conversion throws, are left out; the rest are
				// kept.
				if (mMyLead != null) {
					myLeadsList.add(mMyLead);
				}
			} catch (ClassCastException e) {
				Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		// The bundle given to handleResponse is forwarded unchanged together with the list.
		callback.webServiceCallback(myLeadsList, bundle);
	}
}
