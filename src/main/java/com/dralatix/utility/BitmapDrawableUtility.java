/*
 * Holds two fade-animation builders and an orientation lookup for photos. The fade helpers set the
 * view's final visibility right away and leave starting the animation to the caller.
 * rotationForImage picks its source from the URI scheme and falls back to 0 degrees whenever the
 * orientation cannot be read.
 */
package com.dralatix.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.IOException;

/**
 * Fade animations for showing and hiding views, and the rotation stored with a photo.
 */
public class BitmapDrawableUtility {

	private static final String TAG = BitmapDrawableUtility.class.getSimpleName();
	/**
	 * Duration in milliseconds, shared by both fades.
	 */
	private static final long FADE_DURATION = 500;

	/**
	 * Tells the screen that an image showing url was tapped.
	 */
	public interface BitmapDrawableUtilityCallback {
		public void imageViewClicked(String url);
	}

	/**
	 * Makes the view visible and returns the animation that fades it in (set it on the view).
	 */
	public static Animation getFadeInAnimation(View view) {
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(FADE_DURATION);
		// Visibility is set before the animation runs, so if the caller never starts the animation
		// the view simply appears without fading.
		view.setVisibility(View.VISIBLE);
		return fadeIn;
	}

	/**
	 * Makes the view invisible and returns the animation that fades it out after startOffset
	 * milliseconds; a parent still draws an invisible child while it has an animation.
	 */
	public static Animation getFadeOutAnimation(View view, int startOffset) {
		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(FADE_DURATION);
		fadeOut.setStartOffset(startOffset);
		view.setVisibility(View.INVISIBLE);
		return fadeOut;
	}

	/**
	 * The clockwise rotation in degrees (0, 90, 180, 270) that shows the photo upright: from the
	 * media store for content URIs, else from the file's EXIF orientation.
	 */
	public static float rotationForImage(Context context, Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// Only the ORIENTATION column is requested, so it is column 0. The media store
				// holds degrees already, so no mapping is needed.
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
				// A null cursor or an empty result falls through to 0.
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				Log.e(TAG, "No orientation for " + uri, e);
			} finally {
				// The cursor is closed on every path, including the early return of the value.
				if (cursor != null) {
					cursor.close();
				}
			}
			return 0;
		}
		try {
			// uri.getPath() is used as a file path, so this branch expects a file URI or a bare
			// path.
			ExifInterface exif = new ExifInterface(uri.getPath());
			// A missing tag and the mirrored EXIF orientations reach the default case and give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot read EXIF of " + uri, e);
			return 0;
		}
	}
}
