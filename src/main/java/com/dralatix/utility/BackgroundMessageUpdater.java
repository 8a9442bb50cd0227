/*
 * Polls the server for the logged-in user's messages on a main-looper timer and reports the unread
 * count to a badge callback. startMessageUpdate runs a fetch at once, each run re-posts itself,
 * and stopMessageUpdate removes the pending run. MessageFactory does the fetch, and its completion
 * callback reads the unread count from the local database.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.conference.message.MessageFactory;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

/**
 * While started, fetches the user's messages from the server at once and then every
 * UPDATE_INTERVAL_MILLIS, and after each fetch hands the unread count to the callback (off the
 * main thread). Nothing is fetched while logged out or offline.
 */
public class BackgroundMessageUpdater {

	/**
	 * 2 × 60 × 1000 = 120000 ms, that is two minutes.
	 */
	private static final long UPDATE_INTERVAL_MILLIS = 2 * 60 * 1000;

	public interface BackgroundMessageUpdaterCallBack {
		public void updateMessageBadge(int numberOfUnreadMessages);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private BackgroundMessageUpdaterCallBack mCallback;

	private final Runnable mUpdateTask = new Runnable() {
		@Override
		public void run() {
			retrieveMessages();
			// The task re-posts even when the fetch was skipped for being logged out or offline,
			// so polling resumes by itself once both conditions hold.
			mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
		}
	};

	private final MessageFactory.MessageFactoryCallBack mFactoryCallback = new MessageFactory.MessageFactoryCallBack() {
		@Override
		public void finishedRetrievingMessages(ArrayList<Message> messages) {
			// The count comes from the local database after the fetch, not from the messages list
			// passed in.
			if (mCallback != null) {
				mCallback.updateMessageBadge(getNumberOfUnreadMessages());
			}
		}

		@Override
		public void failedToRetrieveMessages(ArrayList<Message> messages) {
		}
	};

	public BackgroundMessageUpdater(Context context, BackgroundMessageUpdaterCallBack callback) {
		mContext = context;
		mCallback = callback;
	}

	public void setCallback(BackgroundMessageUpdaterCallBack callback) {
		mCallback = callback;
	}

	public void startMessageUpdate() {
		// Removing any pending run first keeps a second start from running two loops in parallel.
		mHandler.removeCallbacks(mUpdateTask);
		mHandler.post(mUpdateTask);
	}

	public void stopMessageUpdate() {
		mHandler.removeCallbacks(mUpdateTask);
	}

	/**
	 * Unread Inbox messages of the logged-in user in the local database.
	 */
	public int getNumberOfUnreadMessages() {
		return Message.getNumberOfUnreadMessages(User.getUserAttendeeId());
	}

	private void retrieveMessages() {
		if (!User.getUserLoggedIn() || !Globals.isOnline(mContext)) {
			return;
		}
		MessageFactory.defaultFactory(mContext, mFactoryCallback, User.getUserAttendeeId()).retrieveMessages();
	}
}
