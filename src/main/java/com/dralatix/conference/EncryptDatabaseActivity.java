/*
 * Shows a loading screen while a background task calls Database.loadSQLCipherLibs and then opens
 * the user and conference database files through Database.getInstance. The task reports each step
 * through onProgressUpdate, which turns it into a percent and a caption and posts them to a
 * Handler owned by the activity. When the work is done, the task posts a success message to the
 * same Handler. On any non-progress message, the Handler stores the preference
 * applicationHasDoneInitialDBEncryption as true and finishes with RESULT_OK. Back and search
 * presses are swallowed so they do not close the screen while the task runs.
 */
package com.dralatix.conference;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

public class EncryptDatabaseActivity extends QMActivity {
	
	//views
	private View mLoadingView;
	private TextView mLoadingText;		
	private TextView mLoadingPageProgressCaption;
	private ProgressBar mLoadingPageProgressBarIndeterminate;
	private ProgressBar mLoadingPageProgressBar;
	

	/**
	 * setupActivity must run first, because styleViews and bindContents both use the views it
	 * looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);
		setupActivity();
		styleViews();
		bindContents();
	}
	
	@Override
    public boolean shouldReportAnalytics() {
	    return false;
    }

	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		mLoadingView = findViewById(R.id.loadingLayout);

		mLoadingText = (TextView)findViewById(R.id.loadingPageText);
		mLoadingPageProgressCaption = (TextView)findViewById(R.id.loadingPageProgressCaption);
		mLoadingPageProgressBar = (ProgressBar)findViewById(R.id.loadingPageProgressBar);
		mLoadingPageProgressBarIndeterminate = (ProgressBar)findViewById(R.id.loadingPageProgressBarIndeterminate);
		
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mLoadingText, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mLoadingPageProgressCaption, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	protected void bindContents() {

		mLoadingView.setVisibility(View.VISIBLE);
		// The background drawable is found by its name from Globals.SETTINGS at runtime;
		// getIdentifier returns 0 when no drawable has that name.
		int mainBg = getResources().getIdentifier(
				Globals.SETTINGS.HOME_VERTICAL_BACKGROUND, "drawable",
				getPackageName());
		mLoadingView.setBackgroundResource(mainBg);
		TextUtility.setText(mLoadingText, "Loading...");
		
		//Define the Handler that receives messages from the thread
		final Handler resultHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// A progress message shows both bars and sets the determinate one to arg1, which
				// ranges from 1 to 100.
				case EncryptDBAsyncTask.RESULT_PROGRESS:
					mLoadingPageProgressBarIndeterminate.setVisibility(View.VISIBLE);
					mLoadingPageProgressBar.setVisibility(View.VISIBLE);
					mLoadingPageProgressBar.setProgress(msg.arg1);
					TextUtility.setText(mLoadingPageProgressCaption, (String)msg.obj);
					TextUtility.setTextVisibility(mLoadingPageProgressCaption, View.GONE);
					break;
				// Success, failure and any unknown code share one path: the flag is stored and the
				// activity finishes, whatever the outcome.
				case EncryptDBAsyncTask.RESULT_FAIL:
				case EncryptDBAsyncTask.RESULT_SUCCESS:
				default:
					mLoadingPageProgressBarIndeterminate.setVisibility(View.GONE);
					mLoadingPageProgressBar.setVisibility(View.INVISIBLE);
					TextUtility.setTextVisibility(mLoadingPageProgressCaption, View.GONE);
					
					QMSharedPreferenceUtility.putBooleanSharedPreferences(EncryptDatabaseActivity.this, "applicationHasDoneInitialDBEncryption", true);
					mLoadingView.setVisibility(View.GONE);
					finish();
				}
			}
		};
		
		EncryptDBAsyncTask encryptAsyncTasl = new EncryptDBAsyncTask(EncryptDatabaseActivity.this, resultHandler);
		encryptAsyncTasl.execute();
	}

	/**
	 * Step codes flow from doInBackground through publishProgress to onProgressUpdate on the UI
	 * thread and then to the Handler. The RESULT codes are the what values the Handler switches
	 * on.
	 */
	private class EncryptDBAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_FAIL = 2;
		public static final int RESULT_PROGRESS = 3;
		
		private static final int PROGRESS_INITIAL = 1;
		private static final int PROGRESS_LOAD_LIB = 2;
		private static final int PROGRESS_ENCRYPT_USERDB = 3;
		private static final int PROGRESS_ENCRYPT_CONFERENCEDB = 4;
		private static final int PROGRESS_FINISH = 5;
		
		private Handler resultHandler;
		private Context ctx;
		
		public EncryptDBAsyncTask(Context ctx, Handler handler) {
			this.ctx = ctx;
			this.resultHandler = handler;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			publishProgress(PROGRESS_INITIAL);
			
			publishProgress(PROGRESS_LOAD_LIB);
			Database.loadSQLCipherLibs(ctx);
			
			publishProgress(PROGRESS_ENCRYPT_USERDB);
			Database.getInstance(ctx, "UserInfoDB.db");
			
			publishProgress(PROGRESS_ENCRYPT_CONFERENCEDB);
			Database.getInstance(ctx, "ConferenceDB.db");
			
			publishProgress(PROGRESS_FINISH);
			
			// The success message is sent straight from the background thread. The screen closes
			// when the Handler receives it; the true return value plays no part in that.
			Message message = resultHandler.obtainMessage();
			message.what = RESULT_SUCCESS;
			message.sendToTarget();
			
			return true;
		}
		
		/**
		 * Maps a step code to a percent in arg1. With PROGRESS_MAX at 100, the library step gives
		 * 100*30/100 = 30, the user database step 60, the conference step 90 and the finish step
		 * 100. Unknown codes also give 100, with the caption Finishing.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			final int PROGRESS_MAX = 100;
			
			Message message = resultHandler.obtainMessage();
			message.what = RESULT_PROGRESS;
			switch(values[0]) {
			case PROGRESS_INITIAL :
				message.obj = "Initializing";
				message.arg1 = 1;
				break;
			case PROGRESS_LOAD_LIB :
				message.obj = "Initializing";
				message.arg1 = PROGRESS_MAX * 30/100;
				break;
			case PROGRESS_ENCRYPT_USERDB :
				message.obj = "Initializing";
				message.arg1 = PROGRESS_MAX * 60/100;
				break;
			case PROGRESS_ENCRYPT_CONFERENCEDB :
				message.obj = "Initializing";
				message.arg1 = PROGRESS_MAX * 90/100;
				break;
			case PROGRESS_FINISH :
				message.obj = "Finished";
				message.arg1 = 100;
				break;
			default :
				message.obj = "Finishing";
				message.arg1 = 100;
				break;
			}
			message.sendToTarget();
			
		}
		
	}

	/**
	 * Setting the result and turning off the exit animation here covers every path that ends the
	 * screen, including the Handler.
	 */
	@Override
	public void finish() {
		overridePendingTransition(0, 0);
		setResult(RESULT_OK, getIntent());
		
		super.finish();
	}
	
	/**
	 * Back (non-repeat) and search return true, so neither closes the screen; other keys return
	 * false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}
	
}
