/*
 * Fetches messages from a JSON-RPC service, merges them into the local database and keeps the
 * server timestamp of the last successful fetch in shared preferences, paired with the attendee id
 * it belongs to. One static instance is shared: defaultFactory rebinds its context, callback and
 * attendee id on every call, so the last screen to call it or setCallback receives the results.
 * retrieveMessages sends the stored timestamp and parseMessageResponse saves the reply in one
 * transaction. Only after that is the new timestamp stored and the callback told of success;
 * otherwise it is told of failure.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;

public class MessageFactory {

	/**
	 * In this class the failure method is always passed null.
	 */
	public static interface MessageFactoryCallBack {
		
		public void finishedRetrievingMessages(ArrayList<Message> messages);
		
		public void failedToRetrieveMessages(ArrayList<Message> messages);
		
	}
	
	private static MessageFactory factory;
	private static final String TAG = MessageFactory.class.getSimpleName();

	private Context mContext;

	/**
	 * In-memory copy used only by getLastUpdateTime for display; reloaded in defaultFactory and
	 * updated after each successful fetch.
	 */
	private long mLastUpdateTime = 0;

	private ArrayList<Message> messages;

	private MessageFactoryCallBack mCallback;

	private String mAttendeeId;

	public static MessageFactory defaultFactory(Context context, MessageFactoryCallBack callback, String attendeeId) {
		if (factory == null) {
			factory = new MessageFactory();
		}
		factory.mContext = context;
		factory.mCallback = callback;
		factory.mAttendeeId = attendeeId;
		// Must run after mContext and mAttendeeId are assigned, because _getLastUpdateTime reads
		// both; in the other order it would use the previous caller's context and id.
		factory.mLastUpdateTime = factory._getLastUpdateTime();
		return factory;
	}

	/**
	 * ParentActivity.onResume calls this so the resumed screen gets the next result.
	 */
	public void setCallback(MessageFactory.MessageFactoryCallBack callback) {
		factory.mCallback = callback;
	}

	/*
	 * getMessages
	 */
	public void retrieveMessages() {
		WebServiceCallback cb = new WebServiceCallback() {

			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				// Saves to the database, then stores the server timestamp, then notifies the
				// listener, so screens that refresh on the callback show the new update time.
				messages = (ArrayList<Message>) lists;
				// On a failed save the timestamp is not advanced, so the next fetch asks again
				// from the same point.
				if (!parseMessageResponse(messages)) {
					mCallback.failedToRetrieveMessages(null);
					return;
				}
				// If the bundle has no numeric vintageTimestamp, parseLong throws and neither
				// callback method runs.
				setLastUpdateTime(Long.parseLong(bundle.getString("vintageTimestamp")));
				mCallback.finishedRetrievingMessages(messages);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle reminaingParams) {
				mCallback.failedToRetrieveMessages(null);
			}
		};

		WebService ws = new JSONRPCWebService(cb);
		// Sends the value reread from preferences rather than mLastUpdateTime, so the attendee-id
		// check in _getLastUpdateTime applies to every request.
		MessagesModule.getMessages(ws, String.valueOf(_getLastUpdateTime()));
	}

	// -------------------------------------------------------------
	// Parser for JSONRPC Messages
	// -------------------------------------------------------------
	private boolean parseMessageResponse(ArrayList<Message> messageList) {

		// get reference to the database
		Database db = Database.getInstance(Globals.context, "UserInfoDB.db");
		// All rows of one reply are written in a single transaction, so a reply is stored whole or
		// not at all.
		db.beginTransaction();
		try {
			for (int i = 0; i < messageList.size(); i++) {
				Message message = messageList.get(i);
				String messageId = message.getString("messageId");
				String folderType = message.getString("folderType");
				// Looks up the stored copy by the pair of messageId and folderType.
				Message check = new Message(messageId, folderType);
				boolean exists = check.exists();
				if (exists) {
					// If the message exists only update the columns which
					// are changeable i.e. isRead and qmActive (overloaded
					// and used for delete)
					check.setValue("qmActive", message.getInt("qmActive"));
					check.setValue("isRead", message.getInt("isRead"));
					check.save();
				} else {
					message.save();
				}
				message.invalidate();
				check.invalidate();
				db.yieldIfContendedSafely(10000L);
			}
			// If any row throws, this line is skipped, so endTransaction rolls back the whole
			// batch and the error is logged and reported to the caller.
			db.setTransactionSuccessful();
			// The true result is what lets the caller store the new timestamp.
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Could not commit JSON update: " + e.getMessage());
			return false;
		} finally {
			// Runs on success and on exception alike, so the transaction opened above is always
			// ended.
			db.endTransaction();

		}

	}
	
	
	/**
	 * The time and the attendee id are written together under context-prefixed keys so that
	 * _getLastUpdateTime can tell whose timestamp it is reading.
	 */
	private void setLastUpdateTime(long time){
		mLastUpdateTime = time;
		QMSharedPreferenceUtility.putLongSharedPreferences(mContext, DatabaseInfo.getCurrentContextName("Default")+"lastUpdateTime", time);
		QMSharedPreferenceUtility.putStringSharedPreferences(mContext, DatabaseInfo.getCurrentContextName("Default")+"lastUpdateTimeAttendeeId", mAttendeeId);
	}
	
	/**
	 * Returns the stored time only when the stored attendee id matches the current one, e.g.
	 * stored "a1" with current "a1" gives the saved time, while current "b2" or an empty or
	 * missing stored id gives 0.
	 */
	public long _getLastUpdateTime(){
		
		long _lastUpdateTime = QMSharedPreferenceUtility.getLongSharedPreferences(mContext, DatabaseInfo.getCurrentContextName("Default")+"lastUpdateTime", 0);
		String lastServerUpdateTimeAttendeeId = QMSharedPreferenceUtility.getStringSharedPreferences(mContext, DatabaseInfo.getCurrentContextName("Default")+"lastUpdateTimeAttendeeId", null);
		if (!TextUtils.isEmpty(lastServerUpdateTimeAttendeeId)){
			if (!lastServerUpdateTimeAttendeeId.equals(mAttendeeId)){
				_lastUpdateTime = 0;
			}
		}else{
			_lastUpdateTime = 0;
		}
		return _lastUpdateTime;
	}
	
	/**
	 * Formats mLastUpdateTime, which holds the value from the last defaultFactory call or
	 * successful fetch and is 0 before any fetch.
	 */
	public String getLastUpdateTime(){
		String time = DateTimeExtensions.formatTime(mLastUpdateTime, "MMM d, yyyy, h:mm a");
		return time;
	}
}
