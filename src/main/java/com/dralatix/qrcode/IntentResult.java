/*
 * Constructed only within this package because the constructor is package-private, and its
 * contents never change afterwards.
 */
package com.dralatix.qrcode;

/**
 * What a barcode scan returned: the decoded text, or null when the scan was cancelled.
 */
public final class IntentResult {

	private final String mContents;

	IntentResult(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}
