/*
 * Shows one database's details, with a single button whose action follows from whether that
 * database is available. onCreate loads the record from the "ID" extra, finds the views, fills
 * them and sets mStatus, then registers one receiver for download progress and completion
 * broadcasts. A click either starts ContentDownloadService for the database's short name or
 * returns RESULT_OK to the caller. The receiver swaps the button for the progress bar while a
 * download runs and swaps back, then calls refresh(), when it completes. onDestroy invalidates the
 * record and unregisters the receiver.
 */
package com.dralatix.conference.databaseInfo.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.snap.ContentDownloadService;
import com.dralatix.utility.TextUtility;

/**
 * This activity displays information about a selected database.
 *
 */
public class DatabaseInfoDetailsActivity extends QMActivity {

    /**
     * Written only by bindContents in its two availability branches. When the record does not
     * exist it keeps its previous value while the activity finishes.
     */
    private EVENT_STATUS mStatus = EVENT_STATUS.shouldDownload;
	protected TextView mDescriptionView;

	protected ViewGroup mDescriptionHeaderView;
	protected ViewGroup mNoteHeaderView;
	protected TextView mNoteDetailsView;
	protected Button mLoginButton;

	protected ImageView mImageView;
    protected DatabaseInfo mDatabaseInfo;

	protected BroadcastReceiver mDownloadReceiver;
	protected IntentFilter mDownloadFilter;
	protected IntentFilter mDownloadProgressFilter;
	protected ProgressBar mDownloadProgressBar;



	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.database_info_details);
		// Requires extras to be present; a missing "ID" key reads as 0.
		long databaseInfo_id = getIntent().getExtras().getLong("ID");
        mDatabaseInfo = new DatabaseInfo(databaseInfo_id);

		// Order matters: bindContents uses the view fields that setupActivity assigns.
		setupActivity();
		bindContents();

		mDownloadFilter = new IntentFilter("com.dralatix.snap.contentDownloadCompleted");
		mDownloadProgressFilter = new IntentFilter("com.dralatix.snap.contentDownloadProgress");
		// A single receiver serves both filters and tells them apart by the intent's action.
		mDownloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				if (pIntent.getAction().equals(
						"com.dralatix.snap.contentDownloadCompleted")) {
					hideProgressBar(true);
					refresh();
				} else if (pIntent
						.getAction()
						.equals("com.dralatix.snap.contentDownloadProgress")) {
					Bundle b = pIntent.getExtras();
					// Progress broadcasts that lack this key are ignored. When the key is present,
					// the bar replaces the button before the short-name check, so only a matching
					// name moves the bar.
					if (b.containsKey("NestedAppDownloadProgress")) {
						hideProgressBar(false);
						int progress = b.getInt("NestedAppDownloadProgress");
						String shortName = b.getString("databaseInfoShowName");
						if (shortName
								.equals(mDatabaseInfo.getString("shortName"))) {
							// The value goes straight into a bar whose maximum is 100. For
							// example, 40 fills 40 percent.
							updateProgress(progress);
						}

					}

				}

			}
		};
		registerReceiver(mDownloadReceiver, mDownloadFilter);
		registerReceiver(mDownloadReceiver, mDownloadProgressFilter);

	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();

		mImageView = (ImageView) findViewById(R.id.databaseInfoDetailsIcon);
		mDescriptionView = (TextView) findViewById(R.id.databaseInfoDetailsDescription);
		mDescriptionHeaderView = (ViewGroup) findViewById(R.id.databaseInfoDetailsHeader);
		mNoteHeaderView = (ViewGroup) findViewById(R.id.databaseInfoDetailsNotesHeading);
		mNoteDetailsView = (TextView) findViewById(R.id.databaseInfoDetailsNotesDetails);
		mLoginButton = (Button) findViewById(R.id.databaseInfoDetailsLogin);
		mDownloadProgressBar = (ProgressBar) findViewById(R.id.databaseInfoDownloadProgressBar);
		// A fixed maximum of 100 means incoming progress values are read as percentages.
		mDownloadProgressBar.setMax(100);
		mDownloadProgressBar.setVisibility(View.GONE);
		mLoginButton.setVisibility(View.VISIBLE);

		TextUtility.setSectionHeaderView(mNoteHeaderView,
				"Notes", 0,
				0);
		TextUtility.setSectionHeaderView(mDescriptionHeaderView,
				"Description", 0,
				0);
	}

	@Override
	protected void bindContents() {
		// bindContents can run again, so the button is made visible before its label and mStatus
		// are chosen anew.
		mLoginButton.setVisibility(View.VISIBLE);
		setTitle(mDatabaseInfo.getString("fullName"));
		TextUtility.setText(mDescriptionView,
				Html.fromHtml(mDatabaseInfo.getString("description")));
		TextUtility.setText(mNoteDetailsView,
				"");
		mImageView.setVisibility(View.GONE);

		// A missing record shows a toast and finishes. finish() does not return early, so the
		// listener and styling below still run.
		if (!mDatabaseInfo.exists()) {
			TextUtility.showToast(
					this,
					"Current database is not available.");

			finish();
		}
		else if (Database.isDatabaseAvailable("ConferenceDB.db",
				mDatabaseInfo.getString("shortName"))) {
			// Launch applies when the event needs no login or a user is logged in for this short
			// name. Otherwise the button reads Login. The two states share one click action.
			if (!NestedEvent.requiresEventLogin() ||
					User.getUserLoggedIn(mDatabaseInfo.getString("shortName"))) {
				mLoginButton.setText("Launch Event");
                mStatus = EVENT_STATUS.shouldLaunch;
			} else {
				mLoginButton.setText("Login");
                mStatus = EVENT_STATUS.shouldLogin;
			}

			// Database not downloaded yet
		} else {
			mLoginButton.setText("Download");
            mStatus = EVENT_STATUS.shouldDownload;
		}

		// The listener reads mStatus at click time, so a later rebind changes its action without a
		// new listener.
		mLoginButton.setOnClickListener(getLoginButtonGoToMainPageClickListener());
		
		styleViews();
	}

	private void updateProgress(int pProgress) {
		mDownloadProgressBar.setProgress(pProgress);

	}

	private View.OnClickListener getLoginButtonGoToMainPageClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOnClick();
			}
		};
	}

    private void handleOnClick() {
        switch (this.mStatus) {
            case shouldDownload:
                Intent databaseIntent = new Intent(DatabaseInfoDetailsActivity.this, ContentDownloadService.class);
                // This is the same key the progress broadcast carries back, which onReceive
                // compares with this record's short name.
                databaseIntent.putExtra("databaseInfoShowName", mDatabaseInfo.getString("shortName"));
                startService(databaseIntent);
                // The bar is shown at once, before any progress broadcast arrives.
                hideProgressBar(false);
                break;
            case shouldLogin:
            case shouldLaunch:
                // Login and launch both return the starting intent unchanged with RESULT_OK, and
                // this screen closes.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
    }

	/**
	 * Passing true shows the button and hides the bar; false does the reverse, so exactly one of
	 * the two is visible. The work is posted to the UI thread.
	 */
	private void hideProgressBar(final boolean pHide) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (pHide) {
					mDownloadProgressBar.setVisibility(View.GONE);
					mLoginButton.setVisibility(View.VISIBLE);
				} else {
					mLoginButton.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void goToEventMainPage(Bundle pBundle) {

		launchDetailsActivity(pBundle, "ApplicationStart");
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mDescriptionView,
				QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mNoteDetailsView,
				QMDefaultStyleSheet.getSecondaryColor());

		
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResult,
			Intent pIntent) {
		// Only request code 10914 with RESULT_OK is handled, by opening "ApplicationStart" with an
		// empty bundle. Every other result is ignored.
		if (pRequestCode == 10914
				&& pResult == RESULT_OK) {
			Bundle b = new Bundle();
			goToEventMainPage(b);
		}
	}

	@Override
	public void onDestroy() {
        // The record is invalidated and the receiver unregistered before the superclass teardown.
        mDatabaseInfo.invalidate();
		unregisterReceiver(mDownloadReceiver);
		super.onDestroy();
	}


    private enum EVENT_STATUS {
        shouldDownload,
        shouldLogin,
        shouldLaunch
    }

}
