package com.dralatix;

import android.app.Activity;
import android.content.Intent;

import com.dralatix.conference.start.ApplicationStart;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server and the app as the launcher does, and plays the part of the system
 * for the screens the app starts for a result.
 */
public final class TestApp {

	private TestApp() {
	}

	/** The stand-in server with the given content, on a free port, and the app pointed at it. */
	public static ConferenceServer server(String content) throws Exception {
		ConferenceServer server = new ConferenceServer(new JSONObject(content));
		server.start();
		System.setProperty(ApplicationStart.BASE_URL_PROPERTY, server.getBaseUrl());
		return server;
	}

	/** Launches ApplicationStart and runs its start sequence (encryption screen, splash) to the dashboard. */
	public static ApplicationStart start() throws Exception {
		ApplicationStart home = Robolectric.buildActivity(ApplicationStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		if (next != null) {
			finishForResult(home, next);
		}
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		return home;
	}

	/** Runs the screen the caller started for a result until it finishes, and hands the result back. */
	public static Activity finishForResult(Activity caller, Intent started) throws Exception {
		final Activity screen = run(started);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		return screen;
	}

	/** Creates, starts and resumes the activity of the intent. */
	@SuppressWarnings("unchecked")
	public static Activity run(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets background work and the main looper run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}
}
