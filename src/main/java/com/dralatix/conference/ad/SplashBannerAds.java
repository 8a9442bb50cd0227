/*
 * Rotates banner ads through a splash ImageView, then hands control back to the caller.
 * startRotate loads ads from BannerAd (all of them, or one banner type) and posts a LoadNewAdTask
 * on a Handler after the splash duration. Each run shows the next ad, saves its id to
 * SharedPreferences and reposts itself. When the ads run out, the cap is reached or a URL is
 * blank, stopRotate cancels the task, hides the view and messages the finish handler. The saved id
 * lets the next rotation resume after the last ad shown.
 */
package com.dralatix.conference.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.BannerAd;

import java.util.ArrayList;
import java.util.Iterator;

public class SplashBannerAds {

	private static String LOG_TAG = SplashBannerAds.class.getSimpleName();

	/**
	 * Created in the constructor, so tasks run on the looper of the thread that built this object,
	 * which is where each run touches the view.
	 */
	private Handler mHandler;
	private Context mContext;
	private Handler mFinishHandler;
	private ImageView mSplashAdImageView;
	private String mBannerType;
	/**
	 * Message code sent to the finish handler each time stopRotate runs.
	 */
	public static final int HANDLER_SPLASH_ADS_FINISHED = 4;
	/**
	 * Default delay before the first ad, and between ads that have no rotateInterval.
	 */
	private static long mDelayMillis = Globals.SETTINGS.SPLASH_DURATION;
	private LoadNewAdTask mTask;
	
	private boolean mFirstTime = true;
	/**
	 * Caps how many ads one rotation shows; mNbSplashTemp counts the ads shown up to it.
	 */
	private int mNbSplash = 1;
	/**
	 * Shared by every task this instance creates, and set to 0 only in the constructor.
	 */
	private int mNbSplashTemp = 0;
	
	public SplashBannerAds(Context c, Handler finishHandler, ImageView splashAdImageView, int nbSplashAds, String bannerType) {
		mContext = c;
		mHandler = new Handler();
		mFinishHandler = finishHandler;
		mSplashAdImageView = splashAdImageView;
		mBannerType=bannerType;
		mFirstTime = true;
		mNbSplash = nbSplashAds;
		mNbSplashTemp = 0;
	}

	public void startRotate(){
		Log.d(LOG_TAG, "startRotate()");
		
		Cursor mSplashAdsCursor = null;
		
		// An empty banner type selects every ad, and any other value filters by that type.
		if (mBannerType.equals("")){
			mSplashAdsCursor = BannerAd.getBannerAdsList();
		}else{
			mSplashAdsCursor = BannerAd.getBannerAdsListByBannerType(mBannerType);
		}
		
		ArrayList<BannerAd> splashAdsArrayList = BannerAd.getBannerAds(mSplashAdsCursor);

		mSplashAdImageView.setVisibility(View.VISIBLE);

		// For debugging
		Iterator<BannerAd> itr = splashAdsArrayList.iterator();
		while(itr.hasNext()){
			BannerAd ba = itr.next();
			Log.d(LOG_TAG, "getting ad: " + ba.getString("bannerAdId"));
		}

		// Drops a still-pending task, so a second call does not leave two tasks rotating the same
		// view.
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
		}

		mTask = new LoadNewAdTask(splashAdsArrayList);
		Log.d(LOG_TAG, "starting new task!");
		// The first ad appears only after mDelayMillis, not at once.
		mHandler.postDelayed(mTask, mDelayMillis);
	}

	public void stopRotate(){
		Log.d(LOG_TAG, "stopRotate()");

		Animation fadeoutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		fadeoutAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});

		// Cancels any pending repost, so no ad loads after the view is hidden.
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
		}

		mSplashAdImageView.startAnimation(fadeoutAnimation);
		mSplashAdImageView.setVisibility(View.GONE);
		mFinishHandler.sendEmptyMessage(HANDLER_SPLASH_ADS_FINISHED);
	}

	/**
	 * Walks one ad list. The handler reposts this same instance, so the iterator position carries
	 * over from one run to the next.
	 */
	private class LoadNewAdTask implements Runnable {
		private ArrayList<BannerAd> mSplashAdsArrayList;
		private Iterator<BannerAd> mIterator;

		private static final String SPLASH_PREF = "splash_pref";
		private static final String SPLASH_PREF_KEY_AD_ID = "key_ad_splash_id";

		public LoadNewAdTask(ArrayList<BannerAd> listOfAds) {
			// fetch last ad id stored in the preferences
			SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, 0);
			String mCurrAdId = settings.getString(SPLASH_PREF_KEY_AD_ID, "");
			
			Log.d(LOG_TAG, "last saved AdId is: " + mCurrAdId);

			mSplashAdsArrayList = listOfAds;
			if (mSplashAdsArrayList != null) {
				mIterator = mSplashAdsArrayList.iterator();
				
				// Handling the rotation: continue after the last shown ad, or start over
				if (mCurrAdId != null && !TextUtils.isEmpty(mCurrAdId.trim())) {
					while(mIterator.hasNext()){
						BannerAd ad = mIterator.next();
						if (ad.getString("bannerAdId").equals(mCurrAdId)) {
							Log.d(LOG_TAG, "has found " + mCurrAdId);
							break;
						}
					}
					if (!mIterator.hasNext()) {
						mIterator = mSplashAdsArrayList.iterator();
					}

				}

				// else, simply fetch the new ad.
			}
		}

		@Override
		public void run() {

		    // An empty list stops at once without showing any ad.
		    if (mSplashAdsArrayList.size() <= 0) {
				stopRotate();
			} else if (mIterator.hasNext()){

				// load the new ad.
				BannerAd mNewAd = mIterator.next();
				AQuery mImageAq = new AQuery(mContext);
				String url = mNewAd.getImageUrl();

				Log.d(LOG_TAG, "display new ad: " + mNewAd.getString("bannerAdId"));

				// Counts this ad before the check, so with mNbSplash of 2 two ads are shown before
				// stopping.
				mNbSplashTemp++;
				
				// A blank URL or a count past the cap ends the rotation, and the ad just counted
				// is not shown.
				if (url != null && !TextUtils.isEmpty(url.trim()) && mNbSplashTemp<=mNbSplash) {
					// AQuery loads the image with memory and file caching, scaled to the screen
					// width, and uses the splash drawable as the fallback.
					mImageAq.id(mSplashAdImageView).image(url, true, true, Globals.CUSTOM.SCREEN_WIDTH, com.dralatix.bcbs.nationalSummit2014.R.drawable.splash);
					// Saved before the next run, so a later rotation resumes after this ad.
					storeBannerAdId(mNewAd.getString("bannerAdId"));
					// run the task again according to the delay
					String rotationTime = mNewAd.getString("rotateInterval");
					// rotateInterval is in seconds: "5" reposts after 5000 ms, while null, empty
					// or "0" falls back to the default delay.
					if (rotationTime == null || rotationTime.length() == 0 || rotationTime.equals("0")) {
			        	mHandler.postDelayed(this, mDelayMillis);
			        } else {
			        	mHandler.postDelayed(this, Long.parseLong(rotationTime) * 1000);
			        }
				} else {
					stopRotate();
				}
			} else {
				// At the end of the list the rotation stops instead of wrapping. The saved id is
				// then the last ad, so the next rotation starts from the first ad.
				mSplashAdImageView.setVisibility(View.GONE);
				stopRotate();
			}

		}

		/**
		 * Writes to the same private preferences file and key that the constructor reads. commit
		 * writes synchronously before it returns.
		 */
		private void storeBannerAdId(String id) {
			SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, 0);

			SharedPreferences.Editor editor = settings.edit();
			Log.d(LOG_TAG, "saving: " + id);
			editor.putString(SPLASH_PREF_KEY_AD_ID, id);
			// Commit the edits!
			editor.commit();
		}

	}

}
