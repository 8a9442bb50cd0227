/*
 * Section contract for a sticky list: each row reports a header id and a header view, and
 * StickyListHeadersListView groups consecutive rows that share an id.
 */
package com.dralatix.conference.view.listview.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows belong to sections: rows with the same header id share one header
 * view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	public View getHeaderView(int position, View convertView, ViewGroup parent);

	public long getHeaderId(int position);
}
