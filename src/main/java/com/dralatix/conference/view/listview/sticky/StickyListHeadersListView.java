/*
 * Wraps a StickyListHeadersAdapter so that each list row is a vertical LinearLayout holding the
 * adapter's header view above its row view. The header is hidden unless the row starts a section.
 * Every other adapter call goes straight to the wrapped adapter, including data set observers, so
 * counts, ids, view types and change notifications stay the adapter's own. Any other adapter is
 * set unchanged.
 */
package com.dralatix.conference.view.listview.sticky;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * The list view of layout list_view_sticky. Rows of a StickyListHeadersAdapter get their section
 * header above the first row of each section (a row whose header id differs from the row before);
 * positions and ids stay the adapter's own.
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only adapters that implement the interface are wrapped; a plain ListAdapter gets no
		// headers.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new SectionAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/**
	 * Each row is the adapter's header view (shown where a section starts) over its row view.
	 */
	private static class SectionAdapter implements WrapperListAdapter {

		/**
		 * The caller's adapter; every call except getView is forwarded to it unchanged.
		 */
		private final StickyListHeadersAdapter mAdapter;

		SectionAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		/**
		 * A section starts at position 0 or wherever the header id differs from the row above. For
		 * header ids 5, 5, 7, positions 0 and 2 start sections and position 1 does not.
		 */
		private boolean startsSection(int position) {
			return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because the list only hands back rows this method built; when there
			// is nothing to recycle, a new row is created.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			// A recycled row holds exactly the header and the row view, so both are passed back as
			// convert views. A fresh row has no children, so the adapter gets null for both.
			View header = mAdapter.getHeaderView(position, row.getChildCount() > 1 ? row.getChildAt(0) : null, row);
			View item = mAdapter.getView(position, row.getChildCount() > 1 ? row.getChildAt(1) : null, row);
			// The children are removed before being re-added because a view can have only one
			// parent, and the adapter may return the very views the row already holds.
			row.removeAllViews();
			row.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.addView(item);
			// The header is always built but set to GONE outside a section start. It then takes no
			// space, and every row keeps the same two-child shape for recycling.
			header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register on the wrapped adapter, so its notifyDataSetChanged reaches the
			// list directly.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Row types are the wrapped adapter's, so the list recycles a row only into a position
			// of the same type, and the inner row view passed back fits that position.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
