/*
 * Sends an implicit SCAN intent to any app that handles it and turns that app's reply into an
 * IntentResult. When no activity accepts the intent, the user is offered the scanner's store page
 * instead, and a missing store is silently ignored. The caller passes all three arguments of its
 * onActivityResult to parseActivityResult, which tells scanner replies apart by the shared request
 * code.
 */
package com.dralatix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts a barcode scan in an installed scanner app and reads its answer back. The scanner runs
 * for a result under REQUEST_CODE, so the caller's onActivityResult hands the reply to
 * parseActivityResult.
 */
public final class IntentIntegrator {

	/**
	 * The code that initiateScan sends and that parseActivityResult compares against; other
	 * requests of the activity must not use it.
	 */
	public static final int REQUEST_CODE = 0x0000c0de;

	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

	private IntentIntegrator() {
	}

	/**
	 * Opens the scanner. Without one installed it shows a dialog offering to install it.
	 */
	public static void initiateScan(final Activity activity) {
		Intent intent = new Intent(SCAN_ACTION);
		// The default category is added so the implicit intent matches activities that declare it
		// in their intent filters.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// startActivityForResult throws this when no installed activity handles SCAN_ACTION.
			showDownloadDialog(activity);
		}
	}

	private static void showDownloadDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Install Barcode Scanner?");
		builder.setMessage("Scanning needs a barcode scanner app. Would you like to install one?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A market: link to the scanner package's page; it resolves only when a store app
				// is installed.
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE));
				try {
					activity.startActivity(market);
				} catch (ActivityNotFoundException e) {
					// No app store on this device either: nothing more can be offered.
				}
			}
		});
		// A null listener lets "No" simply close the dialog.
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Reads a scanner reply. Returns null when requestCode is not the scanner's, so callers can
	 * tell other results apart; a cancelled scan gives a result whose contents are null.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		// A cancelled scan, or an OK reply without an intent, falls through to an empty result
		// rather than null.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
		}
		return new IntentResult(null);
	}
}
