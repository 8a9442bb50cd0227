/*
 * A fragment with no layout of its own. It declares the callback through which a host activity
 * supplies the two photo sources, and a factory that stores the context and arguments.
 */
package com.dralatix.conference.gallery;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.qmactivity.QMFragment;

/**
 * Page offering the two sources of a photo to upload: the device's gallery or the camera. The
 * host activity implements PhotoUploadOptionSelectionHandler and does the picking. No screen adds
 * this page yet (the game builds it and leaves it out of its pager), so it has no view of its own.
 */
public class PhotoUploadSelectionFragment extends QMFragment {

	private static final String TAG = PhotoUploadSelectionFragment.class.getSimpleName();

	/**
	 * Implemented by the host activity.
	 */
	public static interface PhotoUploadOptionSelectionHandler {
		public void onChoosePhotoFromGallery();

		public void onChoosePhotoByCamera();
	}

	public static PhotoUploadSelectionFragment newInstance(Context context, Bundle bundle) {
		PhotoUploadSelectionFragment f = new PhotoUploadSelectionFragment();
		// The context is stored on this instance only. If the system recreates the fragment it
		// skips newInstance, so only the arguments survive.
		f.mContext = context;
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected void styleViews() {
	}
}
