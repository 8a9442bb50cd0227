/*
 * Abstract array adapter for lists that mix header rows and data rows, and that can also act as a
 * sticky-list-header adapter. Items come either from a list or from a Hashtable of key to
 * ArrayList. In the second case each non-empty group is flattened into a Header titled with the
 * key, followed by that group's values. isHeader decides each position, counting a Header instance
 * or an object with a public boolean isHeader field. Its answer picks the layout getView inflates,
 * sets which rows are enabled and decides whether getItemId reads an _id. The subclass bindViews
 * fills each row.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public abstract class QMHeaderRowArrayAdapter<T extends Object> extends ArrayAdapter implements StickyListHeadersAdapter {

	private static String TAG = QMHeaderRowArrayAdapter.class.getSimpleName();

	protected RelativeLayout mRowRelativeLayout;
	protected RelativeLayout mHeaderRelativeLayout;

	protected ArrayList<?> qList = null;
	protected boolean qDisplayHeader;
	protected ListView qListView;
	private int qLayout;
	/**
	 * 0 means there is no separate header layout; headers and rows then share qLayout and recycled
	 * views are reused.
	 */
	private int qRowHeaderLayout;
	protected Class qObjectClass;
	private Filter arrayRowFilter;

	public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
		super(context, rowResourceId, list);
		qList = list;
		qDisplayHeader = displayHeader;
		qListView = lv;
		qObjectClass = className;
		qRowHeaderLayout = rowHeaderResourceId;
		qLayout = rowResourceId;
	}

	/**
	 * Items are added one by one through add, so qList stays null and getList returns null for
	 * this adapter. qObjectClass is also left unset.
	 */
	public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId, Hashtable<String, Object> contents, boolean displayHeader, ListView lv) {
		super(context, rowResourceId);
		qDisplayHeader = displayHeader;
		qListView = lv;
		qRowHeaderLayout = rowHeaderResourceId;
		qLayout = rowResourceId;
		addMapContentsToArrayAdapter(contents);
	}

	/**
	 * Hashtable enumeration order is unspecified, so the order of groups is too. For example
	 * {"A":[x,y], "B":[]} adds Header "A", x, y, and B is skipped. Each value must be an ArrayList
	 * or the cast fails.
	 */
	public void addMapContentsToArrayAdapter(Hashtable<String, Object> contents) {
		Enumeration<String> iter = contents.keys();
		String key;
		ArrayList<Object> values;
		while (iter.hasMoreElements()) {
			key = iter.nextElement();
			values = (ArrayList<Object>) contents.get(key);
			if(values.size() > 0){
				Header header = new Header();
				header.setType("primary");
				header.setTitle(key);
				// The (T) casts are unchecked after erasure, so any object is accepted here.
				this.add((T)header);
				for(int i=0;i<values.size();i++){
					this.add((T)values.get(i));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View row, ViewGroup parent){		
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// With a header layout a fresh view is inflated on every call and the recycled row is
		// ignored, because a recycled view may have been built from the other layout.
		if (qRowHeaderLayout != 0) {
			// if this is a header
			if (isHeader(position)) {
				row = inflater.inflate(qRowHeaderLayout, parent, false);
			} else { // if not a header
				row = inflater.inflate(qLayout, parent, false);
			}
		} else {
			if(row == null){
				row = inflater.inflate(qLayout, parent, false);
			}
			// These fields hold the most recently fetched row's views for bindViews to use. They
			// are set only in this branch and are null when the layout lacks those ids.
			mRowRelativeLayout = (RelativeLayout)row.findViewById(R.id.rowRelativeLayout);
			mHeaderRelativeLayout = (RelativeLayout)row.findViewById(R.id.headerRelativeLayout);
		}
		bindViews(row, position); 
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
		}

		bindHeaderViews(convertView, position);
		return convertView;
	}

	@Override
	public int getCount(){
		return super.getCount();
	} 

	//set as false to make mixed list for headers and rows
	@Override
	public boolean areAllItemsEnabled(){
		// Returning false makes ListView ask isEnabled for each position, which is how header rows
		// are made non-clickable.
		return false;
	}

	protected boolean isHeader(int position){
		// A null item fails at obj.getClass() below with an uncaught NullPointerException.
		Object obj = this.getItem(position);
		boolean isHeader = false;
		if(obj instanceof Header){
			isHeader = true;
		}else{
			try {
				// getField finds only public fields, inherited ones included. A missing field or a
				// non-boolean field is logged and the item counts as a data row.
				Field field = obj.getClass().getField("isHeader"); //isHeader
				isHeader = field.getBoolean(obj);
			} catch (SecurityException e) {
				Log.d(TAG, e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.d(TAG, obj.getClass().getSimpleName()+"does not have field: isHeader");
			} catch (IllegalArgumentException e) {
				Log.d(TAG, e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return isHeader;
	}

	@Override
	public boolean isEnabled(int position){
		return !isHeader(position);
	}


	protected abstract void bindViews(View row, int position);

	protected void bindHeaderViews(View view, int position){
		View mHeaderRowLayout = (View)view.findViewById(R.id.rowHeaderLayout);
		TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
		mHeaderRowLayout.setVisibility(View.VISIBLE);
		mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		TextUtility.setText(mHeaderText, getHeaderViewText(position));
	}

	@Override
	public long getItemId(int position) {
		long _id = 0;
		Object obj;
		try {
			// Header positions return id 0. A data row that is not an ActiveRecord throws
			// ClassCastException, which these catch blocks do not handle.
			if(!isHeader(position)){
				obj = super.getItem(position);
				ActiveRecord ar = (ActiveRecord)obj;				
				_id = ar.getLong("_id");
			}
			else {
				Log.d(TAG, "Header should not be clickable");
			}
		} catch (SecurityException e) {
			Log.d(TAG, e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.getMessage());
		}
		
		return _id;
	}
	
	protected int getHeaderViewLayoutResource() {
		return R.layout.list_view_header;
	}

	protected String getHeaderViewText(int position) {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		// 0 for every position keeps all rows under one sticky header group.
		return 0;
	}

	public ArrayList<?> getList(){
		return qList;
	}

	/**
	 * Reassigns only this field; items put in through add are not affected.
	 */
	public void setList(ArrayList<?> list){
		qList = list;
		notifyDataSetChanged();
	}
	public void setFilter(Filter f){
		arrayRowFilter = f;
	}
	
	@Override
	public Filter getFilter(){
		return (arrayRowFilter != null) ? arrayRowFilter : super.getFilter(); 
	}

}
