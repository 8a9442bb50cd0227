/*
 * Tests the settings screen reached by logging in as attendee a1. The server content sets what the
 * privacy checkboxes start with. A save should update both the server's attendee row and the
 * preferences User keeps, while a refused save should change neither. Log-out should lead to a
 * fresh dashboard that asks for a login again. Each test builds its own server from CONTENT,
 * varied by string replacement.
 */
package com.dralatix.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.QMSharedPreferenceUtility;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * By default a1 allows only phone, so the checks below flip all three flags.
	 */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"allowEmail\": 0, \"allowPhone\": 1, \"allowMessage\": 0}]}";

	private ConferenceServer mServer;

	@Test
	public void theSwitchesShowWhatTheServerSaysTheAttendeeAllows() throws Exception {
		// All three flags are inverted, so a pass can't come from the defaults happening to match.
		Activity settings = openSettings(CONTENT.replace("\"allowEmail\": 0", "\"allowEmail\": 1")
				.replace("\"allowPhone\": 1", "\"allowPhone\": 0").replace("\"allowMessage\": 0", "\"allowMessage\": 1"));
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsEmailCheckBox)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.settingsPhoneCheckBox)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsMessageCheckBox)).isChecked());
	}

	@Test
	public void saveSendsTheSwitchesAndUserKeepsThem() throws Exception {
		Activity settings = openSettings(CONTENT);
		check(settings, true, false, true);
		settings.findViewById(R.id.settingsSaveButton).performClick();
		// The screen closes itself only after a successful save.
		TestApp.waitFor(TestApp.finishing(settings));
		JSONObject row = mServer.getRow("Attendees", "a1");
		assertEquals(1, row.getInt("allowEmail"));
		assertEquals(0, row.getInt("allowPhone"));
		assertEquals(1, row.getInt("allowMessage"));
		// User keeps the switches as 1 or 0 in preferences.
		assertEquals(1, userSetting("userAllowEmail"));
		assertEquals(0, userSetting("userAllowPhone"));
		assertEquals(1, userSetting("userAllowMessage"));
	}

	@Test
	public void refusedSaveKeepsTheScreenAndTheUserSettings() throws Exception {
		Activity settings = openSettings(CONTENT);
		// a restarted server no longer knows the login's token
		mServer = TestApp.restart(mServer, CONTENT);
		check(settings, true, false, true);
		settings.findViewById(R.id.settingsSaveButton).performClick();
		// Waits for the latest dialog to close, the sign that the reply was handled.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The save did reach the restarted server, which refused it.
		assertEquals(1, mServer.getCalls("saveSettings").size());
		assertFalse(settings.isFinishing());
		assertEquals(0, mServer.getRow("Attendees", "a1").getInt("allowEmail"));
		// -1 means User stored no value at all.
		assertEquals(-1, userSetting("userAllowEmail"));
	}

	@Test
	public void logOutReturnsToAFreshStart() throws Exception {
		Activity settings = openSettings(CONTENT);
		settings.findViewById(R.id.settingsLogOutButton).performClick();
		// Runs the work the log-out click posted.
		ShadowLooper.idleMainLooper();
		assertFalse(User.getUserLoggedIn());
		Intent start = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(ApplicationStart.class.getName(), start.getComponent().getClassName());
		// CLEAR_TOP lets the new start screen replace the screens above it.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the new dashboard asks for a login again
		ApplicationStart home = (ApplicationStart) TestApp.run(start);
		// Clicked directly rather than through tap, because the login screen is only checked, not
		// run.
		TestApp.icon(home, "Settings").performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the app, taps Settings and logs in as the attendee a1. */
	private Activity openSettings(String content) throws Exception {
		mServer = TestApp.server(content);
		// tapLoggedIn returns the screen the dashboard opens after the login, which here is the
		// settings screen.
		return TestApp.tapLoggedIn(TestApp.start(), "Settings", "ann@example.org", "1234");
	}

	private static void check(Activity settings, boolean email, boolean phone, boolean message) {
		((CheckBox) settings.findViewById(R.id.settingsEmailCheckBox)).setChecked(email);
		((CheckBox) settings.findViewById(R.id.settingsPhoneCheckBox)).setChecked(phone);
		((CheckBox) settings.findViewById(R.id.settingsMessageCheckBox)).setChecked(message);
	}

	/** A privacy setting User keeps for the default event, -1 when it has none. */
	private static int userSetting(String key) {
		// The -1 default tells 'never saved' apart from a stored 0.
		return QMSharedPreferenceUtility.getIntSharedPreferences(Globals.context, "Default." + key, -1);
	}
}
