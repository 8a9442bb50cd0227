/*
 * Tests analytics end to end against a ConferenceServer. Each test starts the app, waits for
 * analytics threads to settle and reads the RPC calls the server recorded. Connectivity is
 * switched by replacing the mobile NetworkInfo in the shadow ConnectivityManager. That lets the
 * second test queue events offline and then check that going online brings one markBulk call, with
 * the server's markEvent record listing the online event first and each offline event after it in
 * order.
 */
package com.dralatix.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatix.TestApp;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Analytics: the session the app starts and the events its screens report reach the server, at
 * once or, when made offline, in one bulk call later.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAnalyticsTest {

	@Test
	public void sessionAndScreenEventsReachTheServer() throws Exception {
		ConferenceServer server = TestApp.server("{}");
		ApplicationStart home = TestApp.start();
		waitForAnalytics();
		assertEquals(1, server.getCalls("startSession").size());
		// Param 2 of startSession is the session id, which is later matched against the screen
		// event's param 2.
		String session = server.getCalls("startSession").get(0).getJSONArray("params").getString(2);

		for (QMComponent component : Globals.components) {
			// Taps the first component that opens a QMWebActivity. If there is none, no markEvent
			// is recorded and get(0) throws.
			if (component.className.equals(QMWebActivity.class.getName())) {
				TestApp.tap(home, component.title);
				break;
			}
		}
		waitForAnalytics();
		JSONArray event = server.getCalls("markEvent").get(0).getJSONArray("params");
		// Param 4 holds the event name.
		assertEquals("WebPageView", event.getString(4));
		assertEquals(session, event.getString(2));
	}

	@Test
	public void eventsMadeOfflineAreSentInBulkOnceOnline() throws Exception {
		ConferenceServer server = TestApp.server("{}");
		ApplicationStart home = TestApp.start();
		waitForAnalytics();
		// Mobile is the only network set, so marking it disconnected leaves the app offline.
		setMobileConnected(home, false);
		for (int i = 0; i < 10; i++) {
			// a parameter left empty keeps the ones after it
			QuickAnalytics.getInstance().reportEvent("Offline" + i, null, "p" + i);
			// Each report settles before the next one is made.
			waitForAnalytics();
		}
		assertEquals(0, server.getCalls("markEvent").size());

		setMobileConnected(home, true);
		// The first event reported once online is followed by the bulk call for the queued events.
		QuickAnalytics.getInstance().reportEvent("Online");
		waitForAnalytics();
		assertEquals(1, server.getCalls("markBulk").size());
		List<String> events = new ArrayList<String>();
		for (JSONObject call : server.getCalls("markEvent")) {
			JSONArray params = call.getJSONArray("params");
			// Offline events have a param 6, which is their second extra ('p3' for Offline3).
			// Online has no extras, so it appears bare.
			events.add(params.getString(4) + (params.length() > 6 ? "/" + params.getString(6) : ""));
		}
		assertEquals("[Online, Offline0/p0, Offline1/p1, Offline2/p2, Offline3/p3, Offline4/p4, Offline5/p5,"
				+ " Offline6/p6, Offline7/p7, Offline8/p8, Offline9/p9]", events.toString());
	}

	private static void setMobileConnected(Context context, boolean connected) {
		// Both the mobile slot and the active network are set, so a check through either one sees
		// the same state.
		ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		connectivity.setActiveNetworkInfo(mobile);
	}

	/** Waits until no analytics call is in flight. */
	private static void waitForAnalytics() throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// Matches by class-name prefix, which also covers QuickAnalytics' nested and
					// anonymous thread classes, whose names continue with '$'.
					if (thread.isAlive() && thread.getClass().getName().startsWith(QuickAnalytics.class.getName())) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
