/*
 * Helpers that open the nested-app event chooser and tell whether events need a login, both driven
 * by global settings. Nothing is stored here; each call reads Globals.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMDetailComponent;

/**
 * A nested app holds several events, each in its own database (see DatabaseInfo); the user picks
 * one on the event chooser (detail type NestedAppHome).
 */
public class NestedEvent {

	/**
	 * Whether an event asks its attendees to log in (Globals.APPLICATION.LOGIN_TYPE_2).
	 */
	public enum LOGIN_TYPE {
		none, required
	}

	/**
	 * Opens the event chooser, on top of a cleared stack, when the app is nested; a non-empty
	 * title replaces the chooser's own. Does nothing in a single-event app.
	 */
	public static void launchNested(Context context, String title) {
		// A single-event app returns before any bundle or intent is built.
		if (!Globals.SETTINGS.NESTED_IS_NESTED_APP) {
			return;
		}
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(title)) {
			// An empty title leaves the key out, so the chooser keeps its own title.
			bundle.putString("activity_title", title);
		}
		// CLEAR_TOP finishes the activities above an existing chooser instead of stacking a new
		// one.
		QMCommon.launchDetailsActivity(context, bundle, QMDetailComponent.NESTED_APP_HOME_TYPE,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static boolean requiresEventLogin() {
		// True for any login type other than none.
		return !LOGIN_TYPE.none.equals(Globals.APPLICATION.LOGIN_TYPE_2);
	}
}
