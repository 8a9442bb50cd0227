/*
 * Collects helpers that screens call directly to show short messages, build dialogs and hand work
 * to other apps on the device: browser, dialer, mail chooser, calendar insert and file viewer.
 * Most helpers build an intent and start it at once through the given context. Only the calendar
 * helper catches the case where no app can handle the intent, and only openInDeviceBrowser adds
 * FLAG_ACTIVITY_NEW_TASK for a non-Activity context. The shared state is the reused toast, and the
 * window-size getters also write the measured size into Globals.CUSTOM.
 */
package com.dralatix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;

import java.io.File;

/**
 * Static helpers for toasts, dialogs, screen metrics and the device intents (browser, dialer,
 * mail, calendar, document viewer).
 */
public class ActivityUtility {

	/**
	 * The one toast showSmartToastMessage reuses, so a new message replaces the shown one.
	 */
	private static Toast sSmartToast;

	/**
	 * Shows the message only in debuggable builds.
	 */
	public static void showDebugMessage(Context context, String message) {
		// Delegates with the short duration; the debug check happens in the three-argument form.
		showDebugMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showDebugMessage(Context context, String message, int duration) {
		// Globals.isRunningDebugMode is asked on every call, so when it returns false no toast is
		// created at all.
		if (Globals.isRunningDebugMode(context)) {
			Toast.makeText(context, message, duration).show();
		}
	}

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showSmartToastMessage(Context context, String message) {
		// The first call creates the toast from the application context, because the static field
		// outlives any activity. Later calls only swap the text, so rapid calls show the latest
		// message instead of queueing one toast each.
		if (sSmartToast == null) {
			sSmartToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		} else {
			sSmartToast.setText(message);
		}
		sSmartToast.show();
	}

	/**
	 * A spinner dialog, not yet shown.
	 */
	public static ProgressDialog getProgressDialog(Context context, boolean indeterminate, String title, String message) {
		// The caller shows and dismisses the dialog; indeterminate=true shows a spinner with no
		// progress value.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(indeterminate);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * The tag a dialog or fragment is registered under: its class's simple name.
	 */
	public static String getObjectTag(Object object) {
		// Every instance of one class gets the same tag, so two instances cannot be told apart by
		// it.
		return object.getClass().getSimpleName();
	}

	/**
	 * An ACTION_VIEW intent for a local file, typed from its extension.
	 */
	public static Intent getOpenDocumentIntent(String path) {
		File file = new File(path);
		String mimeType = null;
		// lastIndexOf takes the final dot, so "report.v2.PDF" yields "pdf" after lower-casing,
		// which is the form MimeTypeMap looks up. A name without a dot skips the lookup.
		int dot = file.getName().lastIndexOf('.');
		if (dot != -1) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
		return intent;
	}

	/**
	 * "application/pdf" gives ".pdf" (see IOUtility.getContentType).
	 */
	public static String getFileExtensionFromHeaderType(String contentType) {
		return IOUtility.getContentType(contentType);
	}

	/**
	 * An address without a scheme is opened as http.
	 */
	public static void openInDeviceBrowser(Context context, String url) {
		// A bare host name parses with no scheme and gets the http prefix. An address that already
		// has a scheme, such as https or mailto, is left alone.
		if (Uri.parse(url).getScheme() == null) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void dialNumber(Context context, Uri phoneUri) {
		// ACTION_DIAL only fills in the dialer; it places no call itself.
		context.startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
	}

	public static void showEmailComposer(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The type message/rfc822 narrows the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		// A blank recipient leaves EXTRA_EMAIL out, so the composer opens with an empty To field.
		// EXTRA_EMAIL must be a String array, even for one address.
		if (!TextUtils.isEmpty(to)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, "Send email"));
	}

	/**
	 * Opens the device calendar's new-event screen filled in; start and end are epoch seconds.
	 */
	public static void createCalendarEventOnDevice(Context context, String title, String description, long start, long end, String location) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		// CalendarContract expects epoch milliseconds, hence the factor: a start of 60 seconds
		// becomes 60000 ms.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start * 1000);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end * 1000);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showShortToastMessage(context, "No calendar application available");
		}
	}

	/**
	 * True when online; otherwise tells the user the action needs the internet.
	 */
	public static boolean isOnlineForAction(Context context) {
		// Callers should stop their action on false, because the user has already been told why.
		if (Globals.isOnline(context)) {
			return true;
		}
		showShortToastMessage(context, context.getString(R.string.missing_required_internet));
		return false;
	}

	/**
	 * A tap opens the message composer addressed to the attendee (the login screen when the user
	 * is not logged in).
	 */
	public static void setMessageButtonOnClickListener(final Context context, View button, Attendee attendee) {
		// The id and name are read once, when the listener is set, so a later change to the
		// attendee does not reach the tap.
		final String attendeeId = attendee.getString("attendeeId");
		final String name = attendee.getFullName();
		button.setTag(attendeeId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The login state is checked at tap time. Logged out, the key selects the login
				// detail screen with an empty bundle; logged in, the compose screen gets the
				// recipient id, name and reply=true.
				String key = "LoginDetails";
				if (User.getUserLoggedIn()) {
					key = QMDetailComponent.MESSAGE_COMPOSE_TYPE;
					bundle.putString("toAttendeeId", attendeeId);
					bundle.putString("to", name);
					bundle.putBoolean("reply", true);
				}
				QMDetailComponent component = QMCommon.getDetailComponent(key);
				// If no detail component is configured for the key, the tap does nothing.
				if (component != null) {
					QMCommon.launchDetailsActivity(context, component, bundle, key);
				}
			}
		});
	}

	/**
	 * Also stored in Globals.CUSTOM.SCREEN_HEIGHT.
	 */
	public static int getWindowHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Caching the height in Globals lets code without an Activity read the last measured size;
		// the cached value changes only when this getter runs.
		Globals.CUSTOM.SCREEN_HEIGHT = metrics.heightPixels;
		return metrics.heightPixels;
	}

	/**
	 * Also stored in Globals.CUSTOM.SCREEN_WIDTH.
	 */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Same caching as the height: Globals keeps the width from the last call.
		Globals.CUSTOM.SCREEN_WIDTH = metrics.widthPixels;
		return metrics.widthPixels;
	}

	/**
	 * Columns times rows of the dashboard grid, the tablet values when the preference
	 * deviceIsTablet is set.
	 */
	public static int getTotalNumberOfIconsPerPage() {
		// Reads the preference through Globals.context, so no caller context is needed. A missing
		// preference reads as false, which means phone values. Example: 4 columns and 3 rows give
		// 12 icons.
		if (QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "deviceIsTablet")) {
			return Globals.SETTINGS.HOME_TABLET_NUMBER_OF_COLUMNS * Globals.SETTINGS.HOME_TABLET_NUMBER_OF_ROWS;
		}
		return Globals.SETTINGS.HOME_NUMBER_OF_COLUMNS * Globals.SETTINGS.HOME_NUMBER_OF_ROWS;
	}
}
