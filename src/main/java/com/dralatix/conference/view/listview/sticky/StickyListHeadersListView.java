package com.dralatix.conference.view.listview.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of layout list_view_sticky. It lays out rows like a plain ListView; the
 * section headers are the header rows the adapters put in the list.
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
}
