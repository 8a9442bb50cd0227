/*
 * Reads and edits the user's contact list through three request types: 304 fetches the list, and
 * 305 removes or 306 adds one contact identified by object id, PIN code and timestamp. Each static
 * entry point builds an instance holding those values and queues it. getRequestParams maps the
 * type to a named call with its argument array. handleResponse parses the "Contacts" array from
 * the reply to any of the three types into MyContact objects for the callback.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactsModule extends WebServiceModule {

	private final static String TAG = MyContactsModule.class.getSimpleName();
	/**
	 * Set only for remove and add; a fetch leaves these null because it uses the no-argument
	 * constructor.
	 */
	private String mObjectId;
	private String mPINCode;
	private String mTimeStamp;

	public static void getMyContacts(WebService ws) {
		// The fetch is queued with false as the last flag, while remove and add pass true.
		ws.requestAsynchronously(304, new MyContactsModule(), false);
	}
	
	public static void removeFromMyContact(WebService ws, String objectId, String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId, PINCode, timeStamp);
		ws.requestAsynchronously(305, md, true);
	}
	
	public static void addToMyContacts(WebService ws, String objectId, String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId, PINCode, timeStamp);
		ws.requestAsynchronously(306, md, true);
	}
	
	private MyContactsModule() {
		//not implemented
	}
	
	private MyContactsModule(String objectId, String PINCode, String timeStamp) {
		mObjectId = objectId;
		mPINCode = PINCode;
		mTimeStamp = timeStamp;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		// Any type other than 304 to 306 is logged and null is returned.
		RequestBundle s = null;
		switch (type) {
		case 304:
			s = getGetMyContactsParams(type);
			break;
		case 305:
			s = getRemoveMyContactParams(type);
			break;
		case 306:
			s = getAddMyContactParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}
	
	private RequestBundle getGetMyContactsParams(int type) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"getMyContacts", type, "",
				params);
		return r;
	}
	
	private RequestBundle getRemoveMyContactParams(int type) {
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
				"removeMyContact", type, "",
				params);
		return r;
	}
	
	private RequestBundle getAddMyContactParams(int type) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Add"
		};
		RequestBundle r = new WebServiceModule.RequestBundle(
				"addMyContact", type, "",
				params);
		return r;
	}
	
	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		// An "isError" reply fails with that value's text. Types outside 304 to 306 get no
		// callback.
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			// Get, remove and add all answer with the user's contact list.
			switch (type) {
			case 304:
			case 305:
			case 306:
				handleGetMyContactsResponses(json, callback, bundle);
				break;
			}
		}
	}
	
	private void handleGetMyContactsResponses(JSONObject json, WebServiceCallback callback, Bundle bundle) throws JSONException {
		ArrayList<MyContact> myContactsList = new ArrayList<MyContact>();
		//get JSONArray of contacts
		JSONArray myContactsArray = json.getJSONArray("Contacts");
		for (int i = 0; i < myContactsArray.length(); i++) {
			// getJSONObject sits outside the try, so an element that is not an object throws to
			// the caller and the whole list is lost.
			JSONObject obj = myContactsArray.getJSONObject(i);
			try {
				MyContact mMyContact = MyContact.getMyContactFromJSONArray(obj);
				// Elements that yield null, or whose conversion throws, are left out; the rest are
				// kept.
				if (mMyContact != null) {
					myContactsList.add(mMyContact);
				}
			} catch (ClassCastException e) {
				Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		// The bundle given to handleResponse is forwarded unchanged together with the list.
		callback.webServiceCallback(myContactsList, bundle);
	}
}
