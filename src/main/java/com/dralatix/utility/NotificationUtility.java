/*
 * Builds notifications with Notification.Builder and posts them through the system
 * NotificationManager. showNotification posts a one-shot notice that the user can dismiss.
 * ProgressNotification keeps its own id and re-posts the whole notification on every change, and
 * because the id stays the same each post replaces the last. getNotificationIntent gives the usual
 * tap target, the start screen.
 */
package com.dralatix.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;

/**
 * Posts and removes status-bar notifications. A notification is keyed by its id, or by tag and id
 * when a tag is given, so posting again under the same key replaces it.
 */
public class NotificationUtility {

	public static void showNotification(Context context, int id, String title, String text, Intent intent) {
		// A null tag makes the id alone the key.
		showNotification(context, null, id, title, text, intent);
	}

	/**
	 * A tap opens intent and removes the notification; a null intent gives a notification without
	 * a tap action.
	 */
	public static void showNotification(Context context, String tag, int id, String title, String text, Intent intent) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (intent != null) {
			// One request code per tag and id, so notifications whose intents differ only in
			// extras keep their own extras.
			int requestCode = (tag == null) ? id : (tag + id).hashCode();
			// Example: tag "chat" and id 3 use "chat3".hashCode() as the request code.
			// FLAG_UPDATE_CURRENT writes the newest extras into a PendingIntent already held under
			// that code.
			builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// notify with a null tag acts like notify(id), so both overloads share keys when no tag is
		// given.
		getManager(context).notify(tag, id, builder.build());
	}

	public static void dismissNotification(Context context, int id) {
		// Cancels only a notification posted without a tag; a tagged one needs the tag overload.
		getManager(context).cancel(id);
	}

	public static void dismissNotification(Context context, String tag, int id) {
		getManager(context).cancel(tag, id);
	}

	/**
	 * An intent that opens the app's start screen, with the given Intent flags added (e.g.
	 * Intent.FLAG_FROM_BACKGROUND, 4, for notices from background work).
	 */
	public static Intent getNotificationIntent(Context context, int flags) {
		Intent intent = new Intent(context, ApplicationStart.class);
		// flags are OR-ed into the intent's flags, so 0 adds none.
		intent.addFlags(flags);
		return intent;
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * An ongoing notification with a progress bar, posted by the first updateProgress or
	 * updateTitle call and removed by cancel.
	 */
	public class ProgressNotification {

		private Context mContext;
		private int mId;
		private String mTitle;
		private Intent mIntent;
		/**
		 * Starts at 0, so an updateTitle call before any progress shows an empty bar.
		 */
		private int mProgress = 0;

		public ProgressNotification(Context context, int id, String title, Intent intent) {
			mContext = context;
			mId = id;
			mTitle = title;
			mIntent = intent;
		}

		/**
		 * progress in percent, 0 to 100.
		 */
		public void updateProgress(int progress) {
			mProgress = progress;
			post();
		}

		public void updateTitle(String title) {
			mTitle = title;
			post();
		}

		public void cancel() {
			dismissNotification(mContext, mId);
		}

		private void post() {
			// A max of 100 with indeterminate set to false draws mProgress as a percentage.
			// setOngoing keeps the user from swiping the notification away, and setOnlyAlertOnce
			// stops each update from sounding or vibrating again.
			Notification.Builder builder = new Notification.Builder(mContext)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(mTitle)
					.setProgress(100, mProgress, false)
					.setOngoing(true)
					.setOnlyAlertOnce(true);
			if (mIntent != null) {
				// The id is the request code, so progress notifications with different ids keep
				// their own intents.
				builder.setContentIntent(PendingIntent.getActivity(mContext, mId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			// Posted without a tag, which matches the dismissNotification(context, id) call in
			// cancel.
			getManager(mContext).notify(mId, builder.build());
		}
	}
}
