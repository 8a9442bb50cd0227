/*
 * Stand-in for the unserved view library com.viewpagerindicator.swipey (no registry serves it):
 * only the members the app calls, working: tabs that switch pages and follow page changes.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A horizontally scrolling strip with one tab per page of a ViewPager, for more pages than fit
 * side by side. The selected tab is scrolled to the middle; tapping a tab shows its page.
 */
public class SwipeyTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private TabsAdapter mAdapter;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private LinearLayout mTabsLayout;
	private ArrayList<View> mTabs = new ArrayList<View>();

	public SwipeyTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabsLayout = new LinearLayout(context);
		mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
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
	 * Marks the tab at position as selected and scrolls it to the middle; the pager is not moved.
	 */
	public void setTabPosition(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			View tab = mTabs.get(i);
			tab.setSelected(i == position);
			tab.setAlpha(i == position ? 1f : 0.6f);
		}
		if (position >= 0 && position < mTabs.size()) {
			final View selected = mTabs.get(position);
			// Posted so the tab has its laid-out position when the strip scrolls.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selected.getLeft() + selected.getWidth() / 2 - getWidth() / 2, 0);
				}
			});
		}
	}

	/**
	 * Builds one tab per page once both the adapter and a pager with an adapter are known.
	 */
	private void buildTabs() {
		mTabsLayout.removeAllViews();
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
			mTabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mTabs.add(tab);
		}
		setTabPosition(mPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		setTabPosition(position);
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
