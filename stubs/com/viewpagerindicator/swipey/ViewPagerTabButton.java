/*
 * Stand-in for the unserved view library com.viewpagerindicator.swipey (no registry serves it):
 * only the members the app calls.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tab button of a FixedTabsView (root of layout tab_fixed).
 */
public class ViewPagerTabButton extends Button {

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
