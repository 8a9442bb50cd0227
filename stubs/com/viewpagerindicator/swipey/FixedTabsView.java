/*
 * Stand-in for the unserved view library com.viewpagerindicator.swipey (no registry serves it):
 * only the members the app calls, working: tabs that switch pages and follow page changes.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of equally wide tabs, one per page of a ViewPager. Tapping a tab shows its page; the
 * selected tab follows the pager.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private TabsAdapter mAdapter;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private ArrayList<View> mTabs = new ArrayList<View>();

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		buildTabs();
	}

	/**
	 * Takes the pager's page change listener slot; use setOnPageChangeListener to hear page
	 * changes as well.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Builds one tab per page once both the adapter and a pager with an adapter are known.
	 */
	private void buildTabs() {
		removeAllViews();
		mTabs.clear();
		if (mAdapter == null || mPager == null || mPager.getAdapter() == null) {
			return;
		}
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			mTabs.add(tab);
		}
		selectTab(mPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			View tab = mTabs.get(i);
			tab.setSelected(i == position);
			tab.setAlpha(i == position ? 1f : 0.6f);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
