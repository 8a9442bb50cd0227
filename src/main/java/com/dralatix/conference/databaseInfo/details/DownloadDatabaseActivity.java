/*
 * Downloads the current event's database and waits for the result. onCreate reads the short name,
 * registers a receiver for progress and completion broadcasts, and starts ContentDownloadService
 * for that name. The receiver updates the bar, and on completion checks the disk to decide between
 * the dashboard and an error toast. onDestroy unregisters the receiver.
 */
package com.dralatix.conference.databaseInfo.details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.snap.ContentDownloadService;
import com.dralatix.utility.TextUtility;

/**
 * Detail DownloadDatabaseDetails, started by Database when the current event's database is missing
 * on disk: downloads it again through ContentDownloadService, showing the progress, then reopens
 * the event's dashboard; a failed download says so and closes.
 */
public class DownloadDatabaseActivity extends Activity {

	private static final String TAG = DownloadDatabaseActivity.class.getSimpleName();

	private String mShortName;
	private ProgressBar mProgressBar;

	private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts about other events' downloads are ignored. mShortName is set before the
			// receiver is registered, so it is never null here.
			if (!mShortName.equals(intent.getStringExtra(ContentDownloadService.EXTRA_SHORT_NAME))) {
				return;
			}
			if (ContentDownloadService.ACTION_DOWNLOAD_PROGRESS.equals(intent.getAction())) {
				mProgressBar.setProgress(intent.getIntExtra(ContentDownloadService.EXTRA_PROGRESS, 0));
			} else if (Database.isDatabaseAvailable(Database.CONFERENCE_DB_NAME, mShortName)) {
				QMCommon.launchDetailsActivity(DownloadDatabaseActivity.this, new Bundle(), QMDetailComponent.APPLICATION_START,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			} else {
				TextUtility.showToast(DownloadDatabaseActivity.this, "The event could not be downloaded.");
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_database);
		// "Default" is passed as the fallback when no current event is stored.
		mShortName = DatabaseInfo.getCurrentContextName("Default");
		mProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		TextUtility.setText((TextView) findViewById(R.id.loadingPageText), "Downloading " + mShortName + "...");
		IntentFilter filter = new IntentFilter(ContentDownloadService.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(ContentDownloadService.ACTION_DOWNLOAD_COMPLETED);
		// The receiver is registered before the service starts, so early progress or completion
		// broadcasts are not missed.
		registerReceiver(mDownloadReceiver, filter);
		startService(new Intent(this, ContentDownloadService.class).putExtra(ContentDownloadService.EXTRA_SHORT_NAME, mShortName));
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed
		// screen.
		unregisterReceiver(mDownloadReceiver);
		super.onDestroy();
	}
}
