/*
 * Abstract cursor-backed list adapter that also supplies sticky list headers. newView inflates the
 * layout given at construction, and bindView calls bindContents before styleContents, so
 * subclasses fill a row first and style it second. It holds search and show type values for
 * subclasses to read. It also holds a Handler through which sendMessageHandle reports whether a
 * query result was empty. One flag decides whether any row can be clicked.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.utility.TextUtility;

public abstract class QMCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {
	private LayoutInflater mInflater;
	private int mLayout;
	private Context mContext;
	/**
	 * A single flag that isEnabled returns for every position.
	 */
	private boolean mAllowListItemClick = true;
	/**
	 * Stays 0 until setSearchType is called.
	 */
	private int mSearchType;
	private int mShowType;

	public QMCursorAdapter(Context context, Cursor c, int layout,
			boolean autoRequery, boolean allowListItemClick) {
		// With autoRequery true, CursorAdapter requeries its cursor when the content observer
		// reports a change.
		super(context, c, autoRequery);
		mContext = context;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
		mAllowListItemClick = allowListItemClick;
	}
	
	/**
	 * Convenience form that always turns on auto-requery.
	 */
	public QMCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick){
		this(context, c, layout, true, allowListItemClick);
	}
	
	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(mLayout, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// styleContents receives neither the view nor the cursor, so it can only style what it can
		// reach without them, such as views kept in fields by bindContents.
		bindContents(view, context, cursor);
		styleContents();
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
	
	protected void bindHeaderViews(View view, int position){
		View mHeaderRowLayout = (View)view.findViewById(R.id.rowHeaderLayout);
		TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
		mHeaderRowLayout.setVisibility(View.VISIBLE);
		mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		TextUtility.setText(mHeaderText, getHeaderViewText(position));
	}
	
	@Override
	public boolean isEnabled(int position){
		// The same value for every position, so either all rows are clickable or none is.
		return mAllowListItemClick;
	}

	protected abstract void bindContents(View view, Context context, Cursor cursor);

	protected abstract void styleContents();

	protected int getHeaderViewLayoutResource() {
		return R.layout.list_view_header;
	}
	
	protected String getHeaderViewText(int position) {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		// 0 for every position keeps all rows in one header group.
		return 0;
	}
	
	public int getShowType(){
		return mShowType;
	}

	public void setShowType(int type){
		mShowType = type;
	}
	
	public int getSearchType(){
		return mSearchType;
	}
	public void setSearchType(int searchType){
		mSearchType = searchType;
	}

	/**
	 * Returns the context given at construction.
	 */
	public Context getContext() {
		return mContext;
	}
	
	public static final QMDetailComponent getDetailComponent(String objectType) {

		return QMCommon.getDetailComponent(objectType);
	}
	
	private Handler mHandler;
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * what=1 means zero rows and what=0 means at least one, e.g. 0 gives 1 and 12 gives 0.
	 * mHandler is used without a check, so setHandler must be called first.
	 */
	public void sendMessageHandle(int numberRows) {
		if (numberRows == 0) {
	        Message message = new Message();
		    message.what = 1;
		    mHandler.sendMessage(message);
		}
		else {
	        Message message1 = new Message();
		    message1.what = 0;
		    mHandler.sendMessage(message1);
		}
	}
}
