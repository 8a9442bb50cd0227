/*
 * Wraps one meetings request behind a two-method callback. defaultFactory stores the callback on a
 * new instance. retrieveMeetings then builds a JSONRPCWebService around an adapter that forwards
 * success as the meetings list and failure as the error text, and hands that service to
 * MeetingsModule.
 */
package com.dralatix.conference.quickmeeting;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

/**
 * Fetches the user's meetings from the server; MeetingsModule stores them (Meetings and
 * AttendeeMeetingLinks) before the callback runs. Callbacks may arrive off the UI thread.
 */
public class QuickMeetingFactory {

	public static interface QuickMeetingFactoryCallback {

		public void failedRetrievingMeetings(String error);

		public void finishedRetrievingMeetings(ArrayList<Meeting> meetings);
	}

	private static final String TAG = QuickMeetingFactory.class.getSimpleName();

	/**
	 * Set in defaultFactory; both outcomes of retrieveMeetings report through it.
	 */
	private QuickMeetingFactoryCallback mCallback;

	/**
	 * Each call gives a factory of its own, so callers running at the same time keep their own
	 * callbacks. Context and attendee are not needed: MeetingsModule asks for the logged-in user's
	 * meetings.
	 */
	public static QuickMeetingFactory defaultFactory(Context context, QuickMeetingFactoryCallback callback, String attendeeId) {
		QuickMeetingFactory factory = new QuickMeetingFactory();
		factory.mCallback = callback;
		return factory;
	}

	/**
	 * Returns at once; the result arrives later through mCallback.
	 */
	public void retrieveMeetings() {
		WebServiceCallback cb = new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				// MeetingsModule answers with the meetings only.
				mCallback.finishedRetrievingMeetings((ArrayList<Meeting>) lists);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				mCallback.failedRetrievingMeetings(errorMessage);
			}
		};
		// A new web service object is made per call, tied to this call's callback adapter.
		WebService ws = new JSONRPCWebService(cb);
		MeetingsModule.getMeetings(ws);
	}
}
