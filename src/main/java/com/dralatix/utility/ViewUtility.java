/*
 * Holds optional text colour, background colour, size, typeface style and gravity for one child
 * view id, and applies whichever of them were set to the TextView found under that id. Unset
 * values stay null and are skipped, so the layout's own values remain. Setters and setView both
 * end in applyStyle, so style may be set before or after a view is bound. Style set before is
 * applied when a view is bound, and style set after is applied to the bound view at once. Each
 * setView rebinds to the new row's view and drops the previous one.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps a text style for one view id and applies it to that view in each row passed to setView,
 * so a list adapter sets the style up once. Setters return this for chaining.
 */
public class ViewUtility {

	private int mViewId;
	/**
	 * The view bound by the last setView; while it is null, applyStyle returns without doing
	 * anything.
	 */
	private TextView mTextView;

	/**
	 * A null here and in the fields below means "not set"; applyStyle skips that attribute.
	 */
	private Integer mTextColor;
	private Integer mBackgroundColor;
	private Float mTextSize;
	private Integer mTextStyle;
	private Integer mGravity;

	public ViewUtility(Context context, int viewId) {
		mViewId = viewId;
	}

	public ViewUtility setTextColor(int color) {
		mTextColor = color;
		applyStyle();
		return this;
	}

	public ViewUtility setTextBackgroundColor(int color) {
		mBackgroundColor = color;
		applyStyle();
		return this;
	}

	public ViewUtility setTextSize(float size) {
		mTextSize = size;
		applyStyle();
		return this;
	}

	/**
	 * A Typeface style such as Typeface.BOLD.
	 */
	public ViewUtility setTextStyle(int style) {
		mTextStyle = style;
		applyStyle();
		return this;
	}

	public ViewUtility setTextGravity(int gravity) {
		mGravity = gravity;
		applyStyle();
		return this;
	}

	/**
	 * Finds the view id inside v and gives it the stored style.
	 */
	public ViewUtility setView(View v) {
		// A view under this id that is not a TextView makes the cast throw ClassCastException; an
		// id that is not found gives null, and styling is then skipped.
		mTextView = (TextView) v.findViewById(mViewId);
		applyStyle();
		return this;
	}

	public ViewUtility setText(String text) {
		TextUtility.setText(mTextView, text);
		return this;
	}

	public TextView getTextView() {
		return mTextView;
	}

	private void applyStyle() {
		if (mTextView == null) {
			return;
		}
		if (mTextColor != null) {
			mTextView.setTextColor(mTextColor);
		}
		if (mBackgroundColor != null) {
			mTextView.setBackgroundColor(mBackgroundColor);
		}
		if (mTextSize != null) {
			// TextView.setTextSize(float) reads the value as scaled pixels, so 14f means 14sp.
			mTextView.setTextSize(mTextSize);
		}
		if (mTextStyle != null) {
			// defaultFromStyle takes the default font family in that style, so a typeface set in
			// the layout is replaced.
			mTextView.setTypeface(Typeface.defaultFromStyle(mTextStyle));
		}
		if (mGravity != null) {
			mTextView.setGravity(mGravity);
		}
	}

	public static int convertDipToPx(Context context, int dip) {
		// applyDimension multiplies dp by the display density; for example, 10 dp at density 1.5
		// gives 15.0, which rounds to 15 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}
}
