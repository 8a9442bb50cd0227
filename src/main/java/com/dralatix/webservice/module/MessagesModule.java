/*
 * One module class serves two types. getMessages stores the last update time. sendMessage stores
 * the recipient, subject and body and leaves the time null. getRequestParams reads the token and
 * attendee id from User when the request is built and adds the current context name.
 * handleResponse turns an "isError" reply into a failure; otherwise it turns the folder arrays
 * into Message records tagged with their folder. No record is saved here.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's messages changed since a time (type 272, "getMessages"). The reply holds the
 * arrays "Inbox" and "Sent" and the server time "vintage"; the callback gets unsaved Message
 * records (the caller merges them) and the bundle String "vintageTimestamp". Sending (type 273,
 * "sendMessage") gives the stored message as an unsaved Sent record.
 */
public class MessagesModule extends WebServiceModule {

	private final static String TAG = MessagesModule.class.getSimpleName();
	/**
	 * Serves as the request's since-time and as the fallback vintage; null for send requests.
	 */
	private String mLastUpdateTime;
	private String mRecipientId;
	private String mSubject;
	private String mBody;

	public static void getMessages(WebService ws, String lastUpdateTime) {
		ws.requestAsynchronously(272, new MessagesModule(lastUpdateTime), false);
	}

	public static void sendMessage(WebService ws, String recipientId, String subject, String body) {
		// The time is left null because only the fetch uses it.
		MessagesModule module = new MessagesModule(null);
		module.mRecipientId = recipientId;
		module.mSubject = subject;
		module.mBody = body;
		ws.requestAsynchronously(273, module, false);
	}

	private MessagesModule(String lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle s = null;
		switch (type) {
		case 272:
			s = getGetMessagesParams(type);
			break;
		case 273:
			s = getSendMessageParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return s;
	}

	private RequestBundle getGetMessagesParams(int type) {
		// Positional: token, attendee id, last update time (epoch seconds), context name.
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mLastUpdateTime,
				DatabaseInfo.getCurrentContextName("Default")
		};
		return new WebServiceModule.RequestBundle("getMessages", type, "", params);
	}

	private RequestBundle getSendMessageParams(int type) {
		// Positional: token, sender (the user), recipient attendee id, subject, body, context name.
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mRecipientId,
				mSubject,
				mBody,
				DatabaseInfo.getCurrentContextName("Default")
		};
		return new WebServiceModule.RequestBundle("sendMessage", type, "", params);
	}

	@Override
	public void handleResponse(int type, JSONObject json,
			WebServiceCallback callback, Bundle bundle) throws JSONException {
		if (json.has("isError")) {
			callback.webServiceFail(json.get("isError").toString(), null);
		} else {
			switch (type) {
			case 272:
				handleGetMessagesResponse(json, callback, bundle);
				break;
			case 273:
				ArrayList<Message> sent = new ArrayList<Message>();
				// The send reply is read from the array under FOLDER_TYPE_OUTBOX, the same key
				// getMessages uses for sent mail. A missing array gives the callback an empty
				// list, not a failure.
				addMessages(json.optJSONArray(Message.FOLDER_TYPE_OUTBOX), Message.FOLDER_TYPE_OUTBOX, sent);
				callback.webServiceCallback(sent, bundle);
				break;
			}
		}
	}

	/**
	 * A missing "vintage" keeps the time that was sent, so the next request asks for the same range.
	 */
	private void handleGetMessagesResponse(JSONObject json, WebServiceCallback callback, Bundle bundle) throws JSONException {
		ArrayList<Message> messages = new ArrayList<Message>();
		// Inbox entries come first, then sent ones; each is tagged with its folder constant so the
		// caller can tell them apart.
		addMessages(json.optJSONArray(Message.FOLDER_TYPE_INBOX), Message.FOLDER_TYPE_INBOX, messages);
		addMessages(json.optJSONArray(Message.FOLDER_TYPE_OUTBOX), Message.FOLDER_TYPE_OUTBOX, messages);
		// The vintage goes on as text whatever its JSON type, so a number 12345 becomes "12345",
		// ready to be sent back as lastUpdateTime. If both vintage and the sent time are missing,
		// the bundle holds null.
		bundle.putString("vintageTimestamp", json.has("vintage") ? json.get("vintage").toString() : mLastUpdateTime);
		callback.webServiceCallback(messages, bundle);
	}

	private void addMessages(JSONArray array, String folder, ArrayList<Message> messages) throws JSONException {
		// A folder missing from the reply adds nothing.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			// A bad entry is logged and skipped, so one bad message does not drop the rest.
			try {
				// getJSONObject is inside the try, so an entry that is not a JSON object is also
				// logged and skipped.
				messages.add(new Message(array.getJSONObject(i), folder));
			} catch (Exception e) {
				Log.e(TAG, "Could not read message: " + e.getMessage());
			}
		}
	}
}
