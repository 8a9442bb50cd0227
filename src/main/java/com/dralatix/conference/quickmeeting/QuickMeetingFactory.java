package com.dralatix.conference.quickmeeting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

/**
 * Fetches the attendee's meetings from the server; MeetingsModule stores them (Meetings and
 * AttendeeMeetingLinks) before the callback runs. Callbacks may arrive off the UI thread.
 */
public class QuickMeetingFactory {

	public static interface QuickMeetingFactoryCallback {

		public void failedRetrievingMeetings(String error);

		public void finishedRetrievingMeetings(ArrayList<Meeting> meetings);
	}

	private static final String TAG = QuickMeetingFactory.class.getSimpleName();

	private QuickMeetingFactoryCallback mCallback;
	private String mAttendeeId;

	/**
	 * Each call gives a factory of its own, so callers running at the same time keep their own
	 * callbacks. The context is not needed: the web service reaches the server on its own.
	 */
	public static QuickMeetingFactory defaultFactory(Context context, QuickMeetingFactoryCallback callback, String attendeeId) {
		QuickMeetingFactory factory = new QuickMeetingFactory();
		factory.mCallback = callback;
		factory.mAttendeeId = attendeeId;
		return factory;
	}

	/**
	 * Without an attendee (nobody logged in) there are no meetings to fetch, and the failure
	 * callback runs at once.
	 */
	public void retrieveMeetings() {
		if (TextUtils.isEmpty(mAttendeeId)) {
			mCallback.failedRetrievingMeetings("No attendee is logged in");
			return;
		}
		WebServiceCallback cb = new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				ArrayList<Meeting> meetings = new ArrayList<Meeting>();
				if (lists != null) {
					for (ActiveRecord record : lists) {
						if (record instanceof Meeting) {
							meetings.add((Meeting) record);
						}
					}
				}
				mCallback.finishedRetrievingMeetings(meetings);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				mCallback.failedRetrievingMeetings(errorMessage);
			}
		};
		WebService ws = new JSONRPCWebService(cb);
		MeetingsModule.getMeetings(ws);
	}
}
