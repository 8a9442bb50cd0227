/*
 * Keeps the logged-in attendee's session in shared preferences, with one set of keys per event
 * database. Every key goes through getKey, which adds the current context name as a prefix, so
 * switching databases switches which login is read. login writes the id, name and token and flags
 * the schedule for download, and logout removes exactly the keys in LOGIN_KEYS. The getters read
 * values back with "" or a flag default. Only the photo disclaimer flag is stored without a
 * prefix, so all databases share it.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * The logged-in attendee, kept in shared preferences. A login belongs to one event database: keys
 * are prefixed with that database's context (short) name, e.g. "Default.userAttendeeId".
 * Logged out, the attendee id, name and token are "".
 */
public class User {

	private static final String ATTENDEE_ID = "userAttendeeId";
	private static final String NAME = "userName";
	private static final String AUTHENTICATION_TOKEN = "userAuthenticationToken";
	private static final String ALLOW_EMAIL = "userAllowEmail";
	private static final String ALLOW_MESSAGE = "userAllowMessage";
	private static final String ALLOW_PHONE = "userAllowPhone";
	private static final String SHOULD_DOWNLOAD_MY_SCHEDULE = "userShouldDownloadMySchedule";
	private static final String HAD_SEEN_PHOTO_UPLOAD_DISCLAIMER = "userHadSeenPhotoUploadDisclaimer";

	/**
	 * Everything logout clears, including the privacy ints. The photo disclaimer flag is not
	 * listed, so it survives logout.
	 */
	private static final String[] LOGIN_KEYS = { ATTENDEE_ID, NAME, AUTHENTICATION_TOKEN, ALLOW_EMAIL, ALLOW_MESSAGE,
			ALLOW_PHONE, SHOULD_DOWNLOAD_MY_SCHEDULE };

	/**
	 * Stores a successful login for the current event database. A new login downloads its schedule
	 * again.
	 */
	public static void login(String attendeeId, String userName, String authenticationToken) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getKey(ATTENDEE_ID), attendeeId);
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getKey(NAME), userName);
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getKey(AUTHENTICATION_TOKEN),
				authenticationToken);
		// Because login sets the flag, the first getUserShouldDownloadMySchedule after any login
		// returns true, even if an earlier login to the same database had cleared it.
		setUserShouldDownloadMySchedule(true);
	}

	/**
	 * Forgets the login of the current event database.
	 */
	public static void logout(Context context) {
		for (String key : LOGIN_KEYS) {
			QMSharedPreferenceUtility.removeKey(context, getKey(key));
		}
	}

	public static String getUserAttendeeId() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getKey(ATTENDEE_ID), "");
	}

	public static String getUserName() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getKey(NAME), "");
	}

	public static String getUserAuthenticationToken() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getKey(AUTHENTICATION_TOKEN), "");
	}

	public static boolean getUserLoggedIn() {
		// Logged in means a non-empty attendee id; the name and token are not checked.
		return !TextUtils.isEmpty(getUserAttendeeId());
	}

	/**
	 * Whether someone is logged in to the event database with that short name.
	 */
	public static boolean getUserLoggedIn(String contextShortName) {
		// Builds the key from the given short name instead of the current one, so a login to
		// another event database can be checked without switching; "Other" checks
		// "Other.userAttendeeId".
		return !TextUtils.isEmpty(QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
				getKey(contextShortName, ATTENDEE_ID), ""));
	}

	/**
	 * The category of the logged-in attendee's row; DEFAULT when logged out or unknown.
	 */
	public static Attendee.CATEGORY_TYPE getUserCategoryType() {
		if (!getUserLoggedIn()) {
			return Attendee.CATEGORY_TYPE.DEFAULT;
		}
		// Looks up the attendee row by id. The record is invalidated as soon as the category
		// string is read, before that string is mapped to a type.
		Attendee attendee = new Attendee(getUserAttendeeId());
		String category = attendee.getString(Attendee.Category);
		attendee.invalidate();
		return Attendee.CATEGORY_TYPE.getAttendeeCategoryType(category);
	}

	/**
	 * Keeps the privacy settings the server accepted (1 = allowed, 0 = not).
	 */
	public static void setUserSettings(int allowEmail, int allowMessage, int allowPhone) {
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, getKey(ALLOW_EMAIL), allowEmail);
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, getKey(ALLOW_MESSAGE), allowMessage);
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, getKey(ALLOW_PHONE), allowPhone);
	}

	/**
	 * True until a download of the schedule clears it; every login sets it again.
	 */
	public static boolean getUserShouldDownloadMySchedule() {
		// Defaults to true, so a database with no stored flag (never set, or removed by logout)
		// downloads its schedule.
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context,
				getKey(SHOULD_DOWNLOAD_MY_SCHEDULE), true);
	}

	public static void setUserShouldDownloadMySchedule(boolean shouldDownload) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getKey(SHOULD_DOWNLOAD_MY_SCHEDULE),
				shouldDownload);
	}

	/**
	 * Asked once per installation, whichever event or attendee is current.
	 */
	public static boolean getUserHadSeenPhotoUploadDisclaimer() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, HAD_SEEN_PHOTO_UPLOAD_DISCLAIMER,
				false);
	}

	public static void setUserHadSeenPhotoUploadDisclaimer(boolean hadSeen) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, HAD_SEEN_PHOTO_UPLOAD_DISCLAIMER, hadSeen);
	}

	private static String getKey(String key) {
		// The default context name is passed to getCurrentContextName; every per-database key is
		// built here.
		return getKey(DatabaseInfo.getCurrentContextName(DatabaseInfo.DATABASEINFO_DEFAULT_CONTEXT_NAME), key);
	}

	private static String getKey(String contextShortName, String key) {
		// A plain join with a dot: "Default" and "userName" give "Default.userName".
		return contextShortName + "." + key;
	}
}
