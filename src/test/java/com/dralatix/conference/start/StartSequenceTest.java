package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

/**
 * What the start shows before the dashboard (the splash with the conference's splash ads, the
 * intro video) and the dashboard's rotating banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSequenceTest {

	/**
	 * Assigned from TestApp.server before ad() runs, because ad() writes files and rows into it.
	 * It is also used to read the calls the app made.
	 */
	private ConferenceServer mServer;

	@Test
	public void theBannerRotatesTheAdsInTheirOrderAndATapOpensTheAdsLink() throws Exception {
		mServer = TestApp.server("{}");
		// The ads are put in reverse of their sortOrder, so the test shows the banner orders them
		// by sortOrder: b1 (order 1) comes before b2 (order 2).
		ad("b2", "Home", 2, "Second sponsor");
		ad("b1", "Home", 1, "First sponsor");
		TestApp.start();
		// The banner flag is set inside this helper, and the activity it builds is the one
		// checked, not the one from TestApp.start.
		ApplicationStart home = dashboardWithBanner();
		final ImageView banner = (ImageView) home.findViewById(R.id.mainBannerAd);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the image comes from the stand-in server
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner.getDrawable() instanceof BitmapDrawable;
			}
		});

		banner.performClick();
		// A tap opens a details activity of kind WebView, pointed at the ad's link, here the base
		// URL plus /b1.
		Intent page = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals("WebView", page.getStringExtra(QMCommon.DETAIL_KEY));
		assertEquals(mServer.getBaseUrl() + "/b1", page.getStringExtra(QMBundleKeys.QM_WEBVIEW_URL));
		// Advancing the main looper by one splash duration lets the banner rotate once, so the
		// next tap opens b2.
		ShadowLooper.idleMainLooper(Globals.SETTINGS.SPLASH_DURATION, TimeUnit.MILLISECONDS);
		banner.performClick();
		assertEquals(mServer.getBaseUrl() + "/b2", Shadows.shadowOf(home).getNextStartedActivity().getStringExtra(QMBundleKeys.QM_WEBVIEW_URL));
		// The click is reported either as a single markEvent or inside a markBulk call, so the
		// wait ends on whichever arrives first.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mServer.getCalls("markEvent").size() + mServer.getCalls("markBulk").size() > 0;
			}
		});
		// Both call lists are joined into one string, so contains searches both and the failure
		// message shows them.
		String calls = mServer.getCalls("markEvent").toString() + mServer.getCalls("markBulk");
		assertTrue(calls, calls.contains("HomeBannerAdClick"));
	}

	@Test
	public void withoutAdsTheBannerIsHidden() throws Exception {
		TestApp.server("{}");
		TestApp.start();
		// With no BannerAds rows the banner is GONE even though dashboardWithBanner turns it on.
		assertEquals(View.GONE, dashboardWithBanner().findViewById(R.id.mainBannerAd).getVisibility());
	}

	/**
	 * On a later launch the splash shows a splash ad for one more splash duration; each launch
	 * shows the ad after the one shown last.
	 */
	@Test
	public void theSplashShowsTheSplashAdBeforeTheDashboard() throws Exception {
		mServer = TestApp.server("{}");
		ad("s1", "Splash", 1, "Splash sponsor");
		ad("s2", "Splash", 2, "Second splash sponsor");
		TestApp.start();
		// The expected order s1, s2, s1 shows that the ads follow their sortOrder and wrap back to
		// the first after the last.
		for (String shown : new String[] { "s1", "s2", "s1" }) {
			relaunch();
			Dialog splash = ShadowDialog.getLatestDialog();
			assertTrue(splash.isShowing());
			// After one duration the splash is still up because the ad extends it; after a second
			// duration it has closed.
			ShadowLooper.idleMainLooper(Globals.SETTINGS.SPLASH_DURATION, TimeUnit.MILLISECONDS);
			assertTrue(splash.isShowing());
			ShadowLooper.idleMainLooper(Globals.SETTINGS.SPLASH_DURATION, TimeUnit.MILLISECONDS);
			assertFalse(splash.isShowing());
			// The id of the ad shown last is read from preferences splash_pref under
			// key_ad_splash_id; the default "" means none.
			assertEquals(shown, splash.getContext().getSharedPreferences("splash_pref", 0).getString("key_ad_splash_id", ""));
		}
	}

	@Test
	public void theIntroVideoPlaysBeforeTheDashboardAndItsEndGoesOn() throws Exception {
		TestApp.server("{}");
		TestApp.start();
		// Set after the first start, so only the relaunch below sees the intro video name.
		Globals.SETTINGS.VIDEO_INTRO_NAME = "intro_video";
		ApplicationStart home = relaunch();
		// Once the splash time passes, the start opens VideoPlayActivity instead of going straight
		// on.
		ShadowLooper.idleMainLooper(Globals.SETTINGS.SPLASH_DURATION, TimeUnit.MILLISECONDS);
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		// VIDEOS_URI carries the raw resource id of intro_video as a decimal string.
		assertEquals(String.valueOf(R.raw.intro_video), started.getStringExtra(QMBundleKeys.VIDEOS_URI));
		Activity video = TestApp.run(started);
		// Calling the completion listener with a null player stands for the video reaching its
		// end, after which the player finishes.
		Shadows.shadowOf((VideoView) video.findViewById(R.id.VideoView)).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		// Returning RESULT_OK to the dashboard starts nothing further and leaves it open, so the
		// sequence ends on the dashboard.
		Shadows.shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	/** A banner ad of the type, its image and link served by the stand-in server. */
	private void ad(String id, String type, int order, String title) throws Exception {
		// A tiny 8x2 bitmap, encoded as PNG, is enough for the app to download and decode an
		// image.
		Bitmap image = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		mServer.putFile("/files/" + id + ".png", png.toByteArray());
		// The link and smallImageUrl both point at this server; the tap test compares the link as
		// the base URL plus the id.
		mServer.putRow("BannerAds", new JSONObject().put("bannerAdId", id).put("title", title).put("bannerType", type)
				.put("sortOrder", order).put("link", mServer.getBaseUrl() + "/" + id)
				.put("smallImageUrl", mServer.getBaseUrl() + "/files/" + id + ".png"));
	}

	/** A dashboard of an app whose settings turn the banner on (bannerAdEnabled). */
	private static ApplicationStart dashboardWithBanner() {
		// BANNER_AD_ENABLED is a static flag, so it stays on for the rest of the test once set.
		Globals.SETTINGS.BANNER_AD_ENABLED = true;
		return Robolectric.buildActivity(ApplicationStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** A later launch of the app (a new process) runs the start sequence again. */
	private static ApplicationStart relaunch() throws Exception {
		// The private static sStartStep is reset to 0 through reflection and
		// ParentActivity.firstStart to true, the values a fresh process would hold. Without this
		// the new activity would skip the splash.
		Field step = ApplicationStart.class.getDeclaredField("sStartStep");
		step.setAccessible(true);
		step.setInt(null, 0);
		ParentActivity.firstStart = true;
		return Robolectric.buildActivity(ApplicationStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}
}
