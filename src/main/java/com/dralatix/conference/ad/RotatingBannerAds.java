/*
 * Rotates banner images with a Handler on the thread that created it. startRotate loads the ads
 * and starts a chain in which each showNextAd shows one ad and posts itself again. stopRotate
 * breaks the chain. mNextAd, mBannerAds and mCurrentAd are shared between the rotation and the
 * click listener, so a tap always refers to the ad currently shown.
 */
package com.dralatix.conference.ad;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.BannerAd;

import java.util.ArrayList;

/**
 * Shows the banner ads of one banner type in an ImageView, one after another in sortOrder and
 * round again, each for its rotateInterval seconds (Globals.SETTINGS.SPLASH_DURATION ms when
 * unset). A tap on the banner goes to the callback. An empty banner type rotates every banner ad.
 */
public class RotatingBannerAds {

	/**
	 * The screen showing the banner: handles a tap and names the analytics event reported for it.
	 */
	public interface BannerAdCallback {
		public void onBannerAdClick(String bannerId, String title, String url);

		public String getOnBannerAdClickAnalyticsEvent();
	}

	private Context mContext;
	private ImageView mBannerImageView;
	private String mBannerType;
	private BannerAdCallback mCallback;
	/**
	 * The no-argument Handler is bound to the Looper of the constructing thread, so the rotation
	 * runs on that thread, normally the UI thread.
	 */
	private Handler mHandler = new Handler();

	private ArrayList<BannerAd> mBannerAds = new ArrayList<BannerAd>();
	/** Index of the ad to show next; kept across stopRotate/startRotate. */
	private int mNextAd = 0;
	/**
	 * The ad being shown, read by the tap handler. It is null before the first start or when no ad
	 * can be shown.
	 */
	private BannerAd mCurrentAd;

	/**
	 * There is one Runnable instance, so removeCallbacks can cancel the pending step of the chain.
	 */
	private final Runnable mShowNextAdTask = new Runnable() {
		@Override
		public void run() {
			showNextAd();
		}
	};

	public RotatingBannerAds(Context context, ImageView bannerImageView, String bannerType, BannerAdCallback callback) {
		mContext = context;
		mBannerImageView = bannerImageView;
		mBannerType = bannerType;
		mCallback = callback;

		mBannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any ad has been shown, or after the list became empty, is ignored.
				if (mCurrentAd != null) {
					onAdClick(mCurrentAd);
				}
			}
		});
	}

	/**
	 * Reloads the ads and shows the next one at once; with no ads the banner is hidden.
	 */
	public void startRotate() {
		// Cancels any pending step first, so calling startRotate twice cannot run two chains at
		// once.
		mHandler.removeCallbacks(mShowNextAdTask);

		Cursor cursor = TextUtils.isEmpty(mBannerType) ? BannerAd.getBannerAdsList() : BannerAd.getBannerAdsListByBannerType(mBannerType);
		mBannerAds = BannerAd.getBannerAds(cursor);
		cursor.close();

		// Ads without any image URL cannot be shown.
		for (int i = mBannerAds.size() - 1; i >= 0; i--) {
			if (mBannerAds.get(i).getImageUrl() == null) {
				mBannerAds.remove(i);
			}
		}

		if (mBannerAds.isEmpty()) {
			mCurrentAd = null;
			mBannerImageView.setVisibility(View.GONE);
			return;
		}
		mBannerImageView.setVisibility(View.VISIBLE);
		// Resumes at mNextAd rather than at the first ad, so a stop and restart continues the
		// sequence.
		showNextAd();
	}

	/**
	 * Pauses the rotation; the banner keeps showing the current ad.
	 */
	public void stopRotate() {
		mHandler.removeCallbacks(mShowNextAdTask);
	}

	private void showNextAd() {
		// A reload can shrink the list, so the index wraps. With 3 ads, mNextAd 3 becomes 0.
		if (mNextAd >= mBannerAds.size()) {
			mNextAd = 0;
		}
		mCurrentAd = mBannerAds.get(mNextAd);
		mNextAd++;

		new AQuery(mContext).id(mBannerImageView).image(mCurrentAd.getImageUrl(), true, true, Globals.CUSTOM.SCREEN_WIDTH, 0);

		// An empty or "0" interval keeps the default. An interval of "5" gives 5000 ms.
		long delayMillis = Globals.SETTINGS.SPLASH_DURATION;
		String rotateInterval = mCurrentAd.getString(BannerAd.RotateInterval).trim();
		if (rotateInterval.length() > 0 && !rotateInterval.equals("0")) {
			delayMillis = Long.parseLong(rotateInterval) * 1000;
		}
		// Each shown ad schedules the next one. This repeats until stopRotate or the next
		// startRotate removes the callback.
		mHandler.postDelayed(mShowNextAdTask, delayMillis);
	}

	private void onAdClick(BannerAd ad) {
		String bannerId = ad.getString(BannerAd.BannerAdId);
		// The click is reported to analytics with the banner id before the callback handles it.
		QMCommon.sendAnalytics(mContext, mCallback.getOnBannerAdClickAnalyticsEvent(), bannerId);
		mCallback.onBannerAdClick(bannerId, ad.getString(BannerAd.Title), ad.getString(BannerAd.Link));
	}
}
