/*
 * Starts a photo upload in the background and reports its progress in a status-bar notification
 * rather than on screen. onCreate reads the caption, image bytes, upload URL and rotation from the
 * intent extras and posts an ongoing notification with an empty progress bar. It then hands
 * everything to PhotoUpload on a new thread, with this activity as its status reporter, and
 * finishes at once. photoUploadStatus updates that same notification, removing it at 100 and
 * showing a failure text for negative values.
 */
package com.dralatix.conference.gallery.photo.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.start.ApplicationStart;

public class PhotoUploadProgressActivity extends Activity implements PhotoUpload.PhotoUploadStatusReport{
	
	/**
	 * Every notify and cancel call uses this id, so each update replaces the one notification
	 * instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 42;
	
	private Notification notification;
	private NotificationManager notificationManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_progress);
		
		// The intent must carry extras; when it has none, getExtras returns null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		
		String comments = bundle.getString(QMBundleKeys.PHOTO_COMMENTS);
		byte[] b = bundle.getByteArray(QMBundleKeys.PHOTO_BYTE_ARRAY);
		String url = bundle.getString(QMBundleKeys.PHOTO_CONTRIBUTE_URL);
		String rotation = bundle.getString(QMBundleKeys.PHOTO_ROTATION);
		
		// Tapping the notification brings ApplicationStart to the front if it is already in the
		// task, rather than stacking a new copy.
		final Intent intent = new Intent(PhotoUploadProgressActivity.this, ApplicationStart.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		
		notification = new Notification(R.drawable.icon,
				"Uploading photo", System.currentTimeMillis());
		// An ongoing notification cannot be swiped away; it is removed by the cancel at 100%, and
		// PhotoUpload makes it dismissible when the upload fails.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// Custom layout for the progress notification
		notification.contentView = new RemoteViews(
				getApplicationContext().getPackageName(), 
				R.layout.notification_progress);
		

		notification.contentIntent = pendingIntent;

		notification.contentView.setTextViewText(R.id.status_text, "Uploading photo");
		notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);


		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
		
		PhotoUpload photoUpload = new PhotoUpload(this, b, comments, url, notification, notificationManager, rotation);
		new Thread(photoUpload).start();
		
		// The activity finishes immediately, while the upload thread and the notification outlive
		// it.
		finish();
	}

	@Override
	public void photoUploadStatus(int percentage) {
		
		// The bar is redrawn on every report, so 45 shows 45 of 100. At exactly 100 the
		// notification is posted and then removed.
		notification.contentView.setProgressBar(R.id.status_progress, 100, percentage, false);
		notificationManager.notify(NOTIFICATION_ID, notification);
		
		if(percentage == 100){
			notificationManager.cancel(NOTIFICATION_ID);
		}else if(percentage < 0) {
			notification.contentView.setTextViewText(R.id.status_text, "FAILED TO UPLOAD PHOTO");
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
		
	}

}
