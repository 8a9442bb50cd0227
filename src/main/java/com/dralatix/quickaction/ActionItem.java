/*
 * A mutable title and listener pair that QuickAction reads while it builds its rows; both stay
 * null until they are set.
 */
package com.dralatix.quickaction;

import android.view.View;

/**
 * One entry of a QuickAction popup: the text shown and what a tap on it does.
 */
public class ActionItem {

	private String mTitle;
	private View.OnClickListener mClickListener;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Handed to the row view unchanged; with null, the row is still clickable but does nothing.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mClickListener;
	}
}
