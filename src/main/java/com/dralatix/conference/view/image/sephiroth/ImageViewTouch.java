/*
 * Draws its picture through two matrices. The base matrix fits the picture into the view, and the
 * user's zoom and pan go in mSuppMatrix on top of it. After every change, applyMatrix shifts the
 * result so no gap opens at an edge, then shows base times user matrix. The scale detector sees
 * every touch; the gesture detector sees touches only while no pinch is running. The picture's
 * left and right borders decide both canScrollHorizontally and whether the parent may steal the
 * drag.
 */
package com.dralatix.conference.view.image.sephiroth;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed (pinch, or double tap to toggle) and, when zoomed,
 * dragged. The picture starts fitted into the view and centred. While zoomed, the view scrolls
 * horizontally until the picture's edge reaches the view's edge, so a ViewPager around it pages
 * only at the borders. A single tap is passed on as a click to the view or its nearest clickable
 * parent.
 */
public class ImageViewTouch extends ImageView {

	private static final String TAG = ImageViewTouch.class.getSimpleName();

	/**
	 * Zoom is measured against the fitted picture and kept between 1 and 4.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/** The matrix fitting the picture into the view; the user's zoom and drag go on top of it. */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan; its x scale is what getScale reports.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused for each frame to hold base followed by user matrix.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix values, reused to avoid allocating.
	 */
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous event, so a pinch keeps compounding
				// through zoomBy's clamp.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A fitted picture cannot be dragged. The offsets are negated because the detector
				// reports old minus new position.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					// Resetting the user matrix returns to the fitted picture in one step.
					mSuppMatrix.reset();
					applyMatrix();
				} else {
					// From the fitted size this zooms to 2, centred on the tap.
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed tap is reported only once no second tap follows, so a double tap
				// never also clicks.
				performTapClick();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	/**
	 * A new picture starts fitted and not zoomed. (The ImageView constructor may set a picture
	 * before the matrices exist.)
	 */
	private void resetZoom() {
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			fitPicture();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits to the new size; the user's zoom stays in mSuppMatrix and is clamped to the edges
		// again.
		fitPicture();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// During a pinch the gesture detector is skipped, so two fingers don't also drag or count
		// as a double tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// While zoomed, the drag belongs to the picture rather than to a scrolling parent.
		if (getScale() > 1f && getParent() != null) {
			// The parent may intercept once either border is reached. For example, at the right
			// edge a ViewPager parent can page on. When the picture is not zoomed, nothing is
			// requested and the parent stays free.
			getParent().requestDisallowInterceptTouchEvent(!hasReachedLeftBorder() && !hasReachedRightBorder());
		}
		// Always consumes the touch, so the detectors get the whole gesture; taps reach click
		// listeners only through performTapClick.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// A negative direction asks about scrolling left, which is possible while the picture's
		// left edge is outside the view.
		return direction < 0 ? !hasReachedLeftBorder() : !hasReachedRightBorder();
	}

	/**
	 * True when the picture's left edge is in view, i.e. it cannot be dragged further right.
	 */
	public boolean hasReachedLeftBorder() {
		RectF bounds = getPictureBounds();
		// The half-pixel margin absorbs float rounding after applyMatrix's clamping. No picture
		// counts as being at both borders.
		return bounds == null || bounds.left >= -0.5f;
	}

	/**
	 * True when the picture's right edge is in view, i.e. it cannot be dragged further left.
	 */
	public boolean hasReachedRightBorder() {
		RectF bounds = getPictureBounds();
		return bounds == null || bounds.right <= getWidth() + 0.5f;
	}

	/** The zoom on top of the fitted picture; 1 when not zoomed. */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The user matrix only ever scales both axes equally, so its x scale is the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the resulting zoom. For example, at 3 with a factor of 2 the target is 4, so the
		// matrix is post-scaled by 4/3.
		float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
		// Scaling around the focus keeps the point under the fingers fixed; applyMatrix may then
		// shift it to close an edge gap.
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Fits the picture into the view, keeping its proportions, and centres it.
	 */
	private void fitPicture() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		// Without a picture or before layout the base matrix stays the identity.
		if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, getWidth(), getHeight());
			// CENTER scales uniformly so the whole picture fits, then centres it. For example, a
			// 1000x500 picture in a 500x500 view becomes 500x250, drawn 125 from the top.
			mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Shows base and user matrix together, keeping the zoomed picture from leaving gaps at the edges
	 * (a picture smaller than the view stays centred).
	 */
	private void applyMatrix() {
		RectF bounds = getPictureBounds();
		if (bounds != null) {
			float dx = 0;
			float dy = 0;
			// A picture narrower than the view is centred. For example, width 400 in a 500 view
			// with left at 30 gives dx = 50 - 30 = 20. A wider one is pulled flush to whichever
			// edge shows a gap.
			if (bounds.width() <= getWidth()) {
				dx = (getWidth() - bounds.width()) / 2 - bounds.left;
			} else if (bounds.left > 0) {
				dx = -bounds.left;
			} else if (bounds.right < getWidth()) {
				dx = getWidth() - bounds.right;
			}
			if (bounds.height() <= getHeight()) {
				dy = (getHeight() - bounds.height()) / 2 - bounds.top;
			} else if (bounds.top > 0) {
				dy = -bounds.top;
			} else if (bounds.bottom < getHeight()) {
				dy = getHeight() - bounds.bottom;
			}
			// The correction goes into the user matrix, so later gestures start from the clamped
			// position.
			mSuppMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		// Base first, then user matrix, so the user's pan and pinch focus are in view coordinates.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** Where the picture is drawn, in view coordinates; null without a picture. */
	private RectF getPictureBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDisplayMatrix().mapRect(bounds);
		return bounds;
	}

	/**
	 * The view itself takes the touches, so a tap is handed on as a click: to this view's click
	 * listener, else to the nearest parent that has one.
	 */
	private void performTapClick() {
		// performClick returns true only when a click listener ran. Otherwise the walk goes up the
		// parents while they are Views, stopping at the first one that handles the click.
		if (performClick()) {
			return;
		}
		ViewParent parent = getParent();
		while (parent instanceof View) {
			if (((View) parent).performClick()) {
				return;
			}
			parent = parent.getParent();
		}
	}
}
