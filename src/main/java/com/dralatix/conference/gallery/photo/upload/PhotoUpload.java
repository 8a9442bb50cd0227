/*
 * A Runnable that builds the multipart body around the in-memory image and streams it with a fixed
 * length, so the total size must be known before writing. It writes the head parts, then the JPEG
 * in 8 KB chunks, then the closing boundary. run() turns the boolean result of upload() into a
 * listener call and, on failure, also changes the flags of the shared Notification. The listener
 * is called on whatever thread runs this object.
 */
package com.dralatix.conference.gallery.photo.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one photo to the address the server gave for it: an HTTP POST of multipart/form-data
 * with the fields "comments" (the caption) and "rotation" ("0", "90", "180" or "270") and the file
 * "photo" (image/jpeg). Progress goes to the listener as a percentage while the bytes are sent,
 * 100 once the server accepted the photo (a 2xx answer) and -1 on failure.
 */
public class PhotoUpload implements Runnable {

	private static final String TAG = PhotoUpload.class.getSimpleName();

	/**
	 * Separates every part. It is used in the head, in textPart, in the tail and in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "----PhotoUploadBoundary7d93b2";
	private static final int CHUNK_SIZE = 8192;
	/**
	 * Used for both the connect and read timeouts, in milliseconds (60 seconds).
	 */
	private static final int TIMEOUT = 60000;

	/**
	 * Told about the progress of the upload, on the upload's thread.
	 */
	public static interface PhotoUploadStatusReport {
		public void photoUploadStatus(int percentage);
	}

	private final PhotoUploadStatusReport mListener;
	private final byte[] mImage;
	private final String mComments;
	private final String mUrl;
	private final Notification mNotification;
	private final String mRotation;

	/**
	 * The notification is the one the listener shows the progress in; the listener posts every
	 * update through the manager itself.
	 */
	public PhotoUpload(PhotoUploadStatusReport listener, byte[] image, String comments, String url,
			Notification notification, NotificationManager notificationManager, String rotation) {
		mListener = listener;
		mImage = image;
		// A null caption becomes "" and a null rotation becomes "0", so textPart never inserts the
		// text "null".
		mComments = comments == null ? "" : comments;
		mUrl = url;
		mNotification = notification;
		mRotation = rotation == null ? "0" : rotation;
	}

	@Override
	public void run() {
		if (upload()) {
			mListener.photoUploadStatus(100);
		} else {
			// The failure message stays, but can be swiped away.
			mNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mListener.photoUploadStatus(-1);
		}
	}

	private boolean upload() {
		HttpURLConnection connection = null;
		try {
			// head holds the two text parts followed by the photo part's headers. The image bytes
			// follow directly, and tail closes the body with the final --boundary-- line.
			byte[] head = (textPart("comments", mComments) + textPart("rotation", mRotation) + "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", MyDefaultHttpPost.getAuthenticationHeader());
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Fixed-length mode requires exactly this many bytes to be written. For example, a
			// 100-byte head, a 50,000-byte image and a 30-byte tail must total 50,130.
			connection.setFixedLengthStreamingMode(head.length + mImage.length + tail.length);

			OutputStream out = connection.getOutputStream();
			out.write(head);
			// Starting at -5 puts lastReported in bucket -1, which no real percentage reaches, so
			// the first chunk always reports.
			int lastReported = -5;
			for (int offset = 0; offset < mImage.length; offset += CHUNK_SIZE) {
				int length = Math.min(CHUNK_SIZE, mImage.length - offset);
				out.write(mImage, offset, length);
				// 100 is kept for the server's answer; only steps of 5 are reported.
				int percentage = (int) (((long) (offset + length) * 99) / mImage.length);
				if (percentage / 5 != lastReported / 5) {
					lastReported = percentage;
					mListener.photoUploadStatus(percentage);
				}
			}
			out.write(tail);
			out.close();

			// getResponseCode waits for the server's reply. Only a 2xx status counts as success,
			// and any other status returns false without an exception.
			int status = connection.getResponseCode();
			return status >= 200 && status < 300;
		} catch (IOException e) {
			// Any I/O failure, including a timeout, returns false, and run() then reports -1.
			Log.e(TAG, "Photo upload failed: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				// The connection is released on every path, whether the upload succeeded, got a
				// non-2xx status or threw.
				connection.disconnect();
			}
		}
	}

	private static String textPart(String name, String value) {
		// Each text part is a boundary line, a disposition naming the field, a UTF-8 text/plain
		// type, a blank line, then the value and a CRLF. The value is inserted unchanged.
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n";
	}
}
