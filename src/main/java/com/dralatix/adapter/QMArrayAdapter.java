/*
 * Abstract base for array-backed lists that can also serve as sticky-list-header adapters. getView
 * inflates the row layout only when no recycled view is offered, then hands the row to the
 * subclass's bindViews. Header views are inflated from getHeaderViewLayoutResource and styled from
 * the default style sheet, with text from getHeaderViewText. Every item is enabled, and every item
 * must be an ActiveRecord for getItemId to work.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public abstract class QMArrayAdapter<T extends Object> extends ArrayAdapter implements StickyListHeadersAdapter {

	private static String TAG = QMArrayAdapter.class.getSimpleName();
	protected RelativeLayout mRowRelativeLayout;

	/**
	 * Same list object handed to ArrayAdapter by the constructor; setList only reassigns this
	 * field.
	 */
	protected ArrayList<?> qList = null;
	protected Context mContext;
	private int qLayout;
	protected Class qObjectClass;
	private Filter arrayRowFilter;
		
	public QMArrayAdapter(Context context, int rowResourceId, ArrayList<?> list) {
		super(context, rowResourceId, list);
		qList = list;
		qLayout = rowResourceId;
		mContext = context;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View row, ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// A recycled row keeps the views and values of whatever item it last showed, so bindViews
		// must set every view it touches.
		if(row == null){
			row = inflater.inflate(qLayout, parent, false);
		}
		bindViews(row, position);
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			// Inflated without a parent, so the layout_ attributes on the header layout's root are
			// not applied.
			convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
		}

		bindHeaderViews(convertView, position);
		return convertView;
	}

	@Override
	public int getCount(){
		return super.getCount();
	}
	
	@Override
	public boolean areAllItemsEnabled(){
		return true;
	}
	
	@Override
	public boolean isEnabled(int position){
		return true;
	}

	protected abstract void bindViews(View row, int position);

	/**
	 * The header layout must contain rowHeaderLayout and headerTextView ids; an override of
	 * getHeaderViewLayoutResource has to keep both.
	 */
	protected void bindHeaderViews(View view, int position){
		View mHeaderRowLayout = (View)view.findViewById(R.id.rowHeaderLayout);
		TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
		mHeaderRowLayout.setVisibility(View.VISIBLE);
		mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		TextUtility.setText(mHeaderText, getHeaderViewText(position));
	}

	/**
	 * The item is cast to ActiveRecord and its _id column is returned; any other item type throws
	 * ClassCastException.
	 */
	@Override
	public long getItemId(int position) {
		Object obj = super.getItem(position);
		long _id = ((ActiveRecord)obj).getLong("_id");
		return _id;
	}
	
	protected int getHeaderViewLayoutResource() {
		return R.layout.list_view_header;
	}

	protected String getHeaderViewText(int position) {
		return null;
	}

	/**
	 * Returning 0 for every position puts all rows under one sticky header group.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	public ArrayList<?> getList(){
		return qList;
	}

	public void setList(ArrayList<?> list){
		qList = list;
		notifyDataSetChanged();
	}
	/**
	 * A filter set here replaces ArrayAdapter's own filter in getFilter; passing null brings the
	 * default back.
	 */
	public void setFilter(Filter f){
		this.arrayRowFilter = f;
	}
	
	@Override
	public Filter getFilter(){
		return (arrayRowFilter!=null)?arrayRowFilter: super.getFilter(); 
	}
}
