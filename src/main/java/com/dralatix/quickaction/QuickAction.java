/*
 * Shows a list of ActionItem rows in a PopupWindow placed next to an anchor view. The constructor
 * inflates the layout once and sets up the window. show() rebuilds the rows, measures the content,
 * and then chooses a horizontal position, the side of the anchor, the arrow and the animation from
 * the anchor's screen rectangle. The same window and views are reused on every show.
 */
package com.dralatix.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;

import java.util.ArrayList;

/**
 * Popup menu of action items anchored to a view. It opens below the anchor with an arrow pointing
 * up at it, or above the anchor (arrow down) when there is more room there. A tap outside closes
 * it; an item's own listener decides whether to close it through dismiss().
 */
public class QuickAction {

	/**
	 * The view the popup is placed against; its screen position is read again on every show.
	 */
	private final View mAnchor;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final View mRootView;
	/**
	 * The container that show() clears and refills with one row per item.
	 */
	private final ViewGroup mTrack;
	/**
	 * Both arrows are inflated together; showArrow makes one visible and hides the other.
	 */
	private final View mArrowUp;
	private final View mArrowDown;
	/**
	 * Kept across shows, in the order they were added; there is no way to remove an item.
	 */
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();
		mInflater = LayoutInflater.from(mContext);
		mRootView = mInflater.inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = mRootView.findViewById(R.id.arrow_up);
		mArrowDown = mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(mContext);
		// A background is needed for touches outside the popup to reach it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// With setOutsideTouchable, touches outside the popup arrive here as ACTION_OUTSIDE;
		// consuming them closes the popup.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindow.setContentView(mRootView);
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
	}

	/**
	 * Builds one row per action item (layout action_item) in the order added, then places the
	 * popup next to the anchor.
	 */
	public void show() {
		// Clearing first keeps a second show() from duplicating the rows.
		mTrack.removeAllViews();
		for (int i = 0; i < mActionItems.size(); i++) {
			ActionItem item = mActionItems.get(i);
			View itemView = mInflater.inflate(R.layout.action_item, mTrack, false);
			TextView titleTextView = (TextView) itemView.findViewById(R.id.title);
			titleTextView.setText(item.getTitle());
			itemView.setFocusable(true);
			itemView.setClickable(true);
			itemView.setOnClickListener(item.getOnClickListener());
			mTrack.addView(itemView);
		}

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());

		// Measuring with UNSPECIFIED gives the content's natural size, and the arrows' measured
		// widths, before anything is laid out on screen.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// Centred on the anchor, kept inside the screen.
		int x = anchorRect.centerX() - rootWidth / 2;
		// The value is clamped to the screen. Example: screen 720, popup 300, anchor centre 100: x
		// = 100 − 150 = −50, which becomes 0. A popup wider than the screen also lands at 0.
		x = Math.max(0, Math.min(x, screenWidth - rootWidth));

		// The popup goes on the side with more room. Example: screen 1280, anchor top 900, bottom
		// 980: 900 above beats 300 below, so the popup sits above with y = 900 − rootHeight.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		int y = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		// The offset is measured from the popup's left edge, so clamping x moves the arrow. In the
		// example above the offset is 100 − 0 = 100.
		showArrow(onTop, anchorRect.centerX() - x);
		// Set before showAtLocation so this showing uses it.
		mWindow.setAnimationStyle(getAnimationStyle(screenWidth, anchorRect.centerX(), onTop));
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	/**
	 * Shows the arrow on the anchor's side of the popup, its middle at offset arrowX from the
	 * popup's left edge, and hides the other one.
	 */
	private void showArrow(boolean onTop, int arrowX) {
		View shown = onTop ? mArrowDown : mArrowUp;
		View hidden = onTop ? mArrowUp : mArrowDown;
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.INVISIBLE);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
		// This centres the arrow on arrowX using the width measured in show(), and never goes past
		// the left edge. A 20 px arrow at offset 100 gets a margin of 90.
		params.leftMargin = Math.max(0, arrowX - shown.getMeasuredWidth() / 2);
		shown.setLayoutParams(params);
	}

	/**
	 * Grows from the anchor: pop-up styles when the popup sits above it, pop-down below, and
	 * left, right or centre by where the anchor is across the screen.
	 */
	private int getAnimationStyle(int screenWidth, int anchorCenterX, boolean onTop) {
		// The screen is split into quarters. At width 720, a centre at or below 180 counts as
		// left, one at or above 540 as right, and the rest as centre.
		if (anchorCenterX <= screenWidth / 4) {
			return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
		} else if (anchorCenterX >= screenWidth * 3 / 4) {
			return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
		}
		return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
	}
}
