/*
 * Pauses and resumes analytics with the display. A static flag records that the screen went off,
 * so the first receiver to see SCREEN_OFF stops the session and the first to see SCREEN_ON
 * restarts it for the current event database. The other registered receivers find the flag already
 * flipped and do nothing.
 */
package com.dralatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.DatabaseInfo;

/**
 * Registered by each screen for SCREEN_OFF and SCREEN_ON: switching the screen off ends the
 * analytics session, switching it on again starts a new one (as a screen's onStart does).
 */
public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receivers (every open screen registers one), so each screen change is acted
	 * on once.
	 */
	private static boolean sScreenOff = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Before analytics has begun there is no session to end or resume.
		if (!QuickAnalytics.hasAnalyticsSessionStarted()) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && !sScreenOff) {
			sScreenOff = true;
			QMCommon.stopAnalyticsSession();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && sScreenOff) {
			sScreenOff = false;
			QMCommon.startAnalyticsSession(context, DatabaseInfo.getCurrentContextName("Default"));
		}
	}
}
