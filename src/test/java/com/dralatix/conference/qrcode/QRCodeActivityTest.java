/*
 * Checks the QR reader: its right button sends the ZXing SCAN intent, a successful result's
 * SCAN_RESULT text appears as a toast, and a cancelled result adds no toast.
 */
package com.dralatix.conference.qrcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	@Test
	public void scanShowsTheScannedText() throws Exception {
		// The reader needs no server data, so an empty content object is enough.
		TestApp.server("{}");
		ApplicationStart home = TestApp.start();
		Activity reader = TestApp.tap(home, "QR Reader");
		View scanButton = reader.findViewById(R.id.rightMiddleBarButton);
		assertEquals(View.VISIBLE, scanButton.getVisibility());
		scanButton.performClick();
		Intent scanner = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		Shadows.shadowOf(reader).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Booth 12"));
		assertEquals("Booth 12", ShadowToast.getTextOfLatestToast());
		// a cancelled scan shows nothing new
		scanButton.performClick();
		Shadows.shadowOf(reader).receiveResult(Shadows.shadowOf(reader).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// One toast in total: only the successful scan produced one.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
