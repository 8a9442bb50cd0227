/*
 * Plays one video full screen in landscape, taken from the launching intent's extras as either a
 * URI string or a raw resource id, and starts playback as soon as the player is prepared. Playback
 * completion and the skip button added by the inner controller both finish the activity with
 * RESULT_OK and its own intent. Back and search presses are swallowed.
 */
package com.dralatix.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class VideoPlayActivity extends QMActivity
{

	private VideoView mVideoView;
	private boolean showControls;

	private String mUri;
	
	/**
	 * Builds the extras for the launching intent; only the URI is set, so showControls falls back
	 * to its default of true.
	 */
	public static Bundle prepareBundle(String videoUrl) {
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.VIDEOS_URI, videoUrl);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);

		mVideoView = (VideoView) findViewById(R.id.VideoView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		Uri uri;
		Bundle bundle = getIntent().getExtras();
		mUri = bundle.getString(QMBundleKeys.VIDEOS_URI);
		showControls = bundle.getBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, true);
		// a video may be given as a raw resource id instead of a URI string
		if(TextUtils.isEmpty(mUri)) {
			// An int stored under the same key is read back as text; when neither form is present,
			// getInt returns 0 and mUri becomes "0".
			mUri = "" + bundle.getInt(QMBundleKeys.VIDEOS_URI);
		}
		if (TextUtils.isDigitsOnly(mUri))
		{
			uri=Uri.parse("android.resource://" + getApplication().getPackageName() + "/"+mUri);
		}
		else
		{
			uri = Uri.parse(mUri);
		}
		// With controls off, the view gets a null controller, so no playback controls appear.
		VideoController mc = null;
		if(showControls) {
			mc = new VideoController(VideoPlayActivity.this);
		}
		mVideoView.setMediaController(mc);
		mVideoView.setVideoURI(uri);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

	}

	@Override
	protected void styleViews()
	{
	}

	@Override
	protected void bindContents()
	{
	}

	/**
	 * Back (first press only, not auto-repeats) and search return true, so they do not leave the
	 * player; other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}

	private class VideoController extends MediaController {

		public VideoController(Context context) {
			super(context);
		}

		/**
		 * VideoView attaches its controller through this call, so the right-aligned skip button
		 * goes into the controller's own frame and shows and hides with the other controls.
		 */
		@Override
		public void setAnchorView(View view) {
			super.setAnchorView(view);
			Button closeButton = new Button(getContext());
			closeButton.setBackgroundResource(R.drawable.button_template_selector);
			closeButton.setPadding(10, 0, 0, 10);
			closeButton.setText(R.string.Video_skip);
			TextUtility.setTextStyle(closeButton,
					QMDefaultStyleSheet.getDefaultTextSize(),
					QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			addView(closeButton, params);
		}
	}
}
