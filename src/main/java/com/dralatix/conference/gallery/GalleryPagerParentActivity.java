/*
 * Base for the photo pager screens. It paints the background black after the superclass setup and
 * gives the header's centre button the gallery icon. When the header is set up again, the
 * visibility the subclass chose for that button is kept.
 */
package com.dralatix.conference.gallery;

import android.graphics.Color;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragmentActivity;

/**
 * Base of the photo pager screens: photos are shown on black, and the centre bar button (shown by
 * the subclass when there is something to browse) carries the thumbnails icon.
 */
public abstract class GalleryPagerParentActivity extends QMFragmentActivity {

	private static final String TAG = GalleryPagerParentActivity.class.getSimpleName();

	@Override
	public void setupActivity() {
		super.setupActivity();
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * After a restart (e.g. back from the thumbnails) the header is set up again; the centre button
	 * keeps the visibility the subclass gave it.
	 */
	@Override
	protected void setButtonHeader() {
		// A button that already exists before super.setButtonHeader means the header was set up
		// earlier. Its visibility is saved here and restored afterwards, so the subclass's choice
		// stands whatever the superclass does.
		boolean restart = centerMiddleBarButton != null;
		// The 0 (View.VISIBLE) is only a placeholder and is used only when restart is true.
		int centerVisibility = restart ? centerMiddleBarButton.getVisibility() : 0;
		super.setButtonHeader();
		if (centerMiddleBarButton != null) {
			centerMiddleBarButton.setBackgroundResource(R.drawable.button_gallery_selector);
			if (restart) {
				centerMiddleBarButton.setVisibility(centerVisibility);
			}
		}
	}

	/**
	 * Puts the title into the header bar; subclasses may decorate it (e.g. "3 of 10").
	 */
	protected void setActivityTitle(String title) {
		setTitle(title);
	}
}
