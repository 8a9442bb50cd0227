/*
 * An AsyncTask that shrinks oversized JPEG bytes in the background, then starts
 * PhotoUploadProgressActivity on the UI thread. The bytes, caption, upload URL and rotation travel
 * to that activity as Intent extras.
 */
package com.dralatix.conference.gallery.photo.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dralatix.common.QMBundleKeys;

import java.io.ByteArrayOutputStream;

/**
 * Prepares a photo for upload off the UI thread and hands it to PhotoUploadProgressActivity, which
 * uploads it with a progress notification. Photos above MAX_UPLOAD_BYTES are scaled down first, so
 * the bytes fit into the Intent extras (Binder transactions are limited to about 1 MB).
 */
public class PhotoUploadAsync extends AsyncTask<Void, Void, byte[]> {

	private static final String TAG = PhotoUploadAsync.class.getSimpleName();

	/**
	 * 512 KB, that is 524,288 bytes.
	 */
	public static final int MAX_UPLOAD_BYTES = 512 * 1024;

	private final Context mContext;
	private final byte[] mImage;
	private final String mComments;
	private final String mUploadUrl;
	private final String mRotation;

	/**
	 * image: JPEG bytes; uploadUrl: the address the server gave for the photo; rotation: "0", "90",
	 * "180" or "270", sent along for the server to apply.
	 */
	public PhotoUploadAsync(Context context, byte[] image, String comments, String uploadUrl, String rotation) {
		// The screen that starts the upload closes at once, so only the application is kept.
		mContext = context.getApplicationContext();
		mImage = image;
		mComments = comments;
		mUploadUrl = uploadUrl;
		mRotation = rotation;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		byte[] image = mImage;
		// Every pass decodes the original mImage, never the previous result, so quality loss does
		// not compound. The sample size goes 2, then 4, then 8, dividing each side by that factor.
		// For example, a 2 MB photo that is still 700 KB at size 2 is redone at size 4, and the
		// loop stops once a result is 512 KB or less.
		int sampleSize = 2;
		while (image.length > MAX_UPLOAD_BYTES) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeByteArray(mImage, 0, mImage.length, options);
			if (bitmap == null) {
				// If decoding fails, the latest bytes are returned as they are.
				break;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			// recycle frees the pixel memory before the next decode.
			bitmap.recycle();
			image = out.toByteArray();
			sampleSize *= 2;
		}
		return image;
	}

	@Override
	protected void onPostExecute(byte[] image) {
		Intent intent = new Intent(mContext, PhotoUploadProgressActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(QMBundleKeys.PHOTO_COMMENTS, mComments);
		intent.putExtra(QMBundleKeys.PHOTO_BYTE_ARRAY, image);
		intent.putExtra(QMBundleKeys.PHOTO_CONTRIBUTE_URL, mUploadUrl);
		intent.putExtra(QMBundleKeys.PHOTO_ROTATION, mRotation);
		mContext.startActivity(intent);
	}
}
