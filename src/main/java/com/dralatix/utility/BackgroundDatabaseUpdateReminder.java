/*
 * Runs a single timer on the main looper that tells one registered callback when to check for a
 * database update. getInstance registers the callback and startOrResetDBUpdateReminder arms the
 * timer. Each firing calls the callback and re-arms while started, and stopDBUpdateReminder
 * disarms it. forceUpdate runs a firing early and restarts the countdown.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.quickstart.configuration.Globals;

/**
 * Process-wide timer that asks its callback (the database update service) to check for a
 * database update every Globals.SETTINGS.DB_POLL_TIME seconds, or DB_POLL_TIME_INFREQUENT
 * seconds. The callback runs on the main thread.
 */
public class BackgroundDatabaseUpdateReminder {

	public enum DATABASEUPDATE_INTERVAL {
		INTERVAL_TYPE_FREQUENT,
		INTERVAL_TYPE_INFREQUENT
	}

	public interface BackgroundDatabaseUpdateReminderCallback {
		public void shouldTriggerBackgroundDatabaseUpdate();
	}

	private static BackgroundDatabaseUpdateReminder sInstance;

	/**
	 * The handler is bound to the main looper, so the task and the callback run on the UI thread
	 * whichever thread starts the timer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BackgroundDatabaseUpdateReminderCallback mCallback;
	private DATABASEUPDATE_INTERVAL mInterval = DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_FREQUENT;
	/**
	 * mStarted separates a timed firing, which must re-arm, from a forceUpdate made while stopped,
	 * which must not start the timer.
	 */
	private boolean mStarted = false;

	private final Runnable mReminderTask = new Runnable() {
		@Override
		public void run() {
			forceUpdate();
		}
	};

	private BackgroundDatabaseUpdateReminder() {
	}

	/**
	 * A context that implements BackgroundDatabaseUpdateReminderCallback becomes the callback;
	 * null (or any other context) only returns the instance.
	 */
	public static synchronized BackgroundDatabaseUpdateReminder getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BackgroundDatabaseUpdateReminder();
		}
		if (context instanceof BackgroundDatabaseUpdateReminderCallback) {
			// A later context that implements the callback replaces the earlier one; a context
			// without it leaves the current callback in place.
			sInstance.mCallback = (BackgroundDatabaseUpdateReminderCallback) context;
		}
		return sInstance;
	}

	/**
	 * (Re)starts the countdown with the given interval; the first reminder comes one interval
	 * from now.
	 */
	public void startOrResetDBUpdateReminder(DATABASEUPDATE_INTERVAL interval) {
		mInterval = interval;
		mStarted = true;
		schedule();
	}

	public void stopDBUpdateReminder() {
		mStarted = false;
		mHandler.removeCallbacks(mReminderTask);
	}

	/**
	 * Triggers the callback now and, while the reminder runs, restarts the countdown.
	 */
	public void forceUpdate() {
		trigger();
		if (mStarted) {
			schedule();
		}
	}

	private void trigger() {
		if (mCallback != null) {
			mCallback.shouldTriggerBackgroundDatabaseUpdate();
		}
	}

	private void schedule() {
		// Removing the pending task first keeps at most one firing queued, so repeated starts or
		// forced updates reset the countdown instead of adding timers. Example: a DB_POLL_TIME of
		// 300 posts the task 300000 ms ahead.
		mHandler.removeCallbacks(mReminderTask);
		long seconds = (mInterval == DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_INFREQUENT) ? Globals.SETTINGS.DB_POLL_TIME_INFREQUENT : Globals.SETTINGS.DB_POLL_TIME;
		mHandler.postDelayed(mReminderTask, seconds * 1000);
	}
}
