/*
 * Gives fragments a list screen. onCreateView finds the list and its empty-state views in the view
 * built by the parent. setListAdapter switches between the list and an empty message. refresh
 * rebinds through the parent's bindContents and the stored row layout. The scroll position is read
 * from the saved state in onCreate, recaptured from the live list whenever state is saved, and
 * reapplied by goToListViewPosition. Analytics are reported on each start, and a cursor held in
 * mCursor is closed when the fragment is destroyed.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.TextUtility;

public abstract class QMListFragment extends QMFragment {
	

	private static final String TAG = QMListFragment.class.getSimpleName();
	
	protected BaseAdapter mAdapter;
	protected TextView mEmptyListTextView;
	protected View mEmptyDetailsView;
	protected ListView mListView;
	/**
	 * Subclasses assign it; onDestroy closes it when set.
	 */
	protected Cursor mCursor;
	
	/**
	 * Row layout given to setRowContentView and reused by refresh.
	 */
	protected int mRowLayout;

	protected int mListPositionToRemember = 0;
	protected int mListPositionOffset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Missing values leave the list at the top; the keys match those written in
			// onSaveInstanceState.
			mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
			mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
		}
	}
	
	
	@Override
	public void onStart() {
        super.onStart();
		reportAnalytics();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);	  
	  // If the listView does not exist, these will have never been set so no need to update
	  if(mListView != null){
		  // Positions are read from the list at save time, so the bundle holds the current scroll
		  // spot.
		  setListPositions();
		  savedInstanceState.putInt("activityListLastKnownPosition", mListPositionToRemember);
		  savedInstanceState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
	  }
	}

	@Override
	protected int getFragmentLayout() {
		// Layout resource for the fragment; onCreateView looks up listView, empty and
		// emptyDetailsView in the view built from it.
		return R.layout.list_view_sticky;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the view, and the lookups below run on the result, so views absent
		// from the layout leave these fields null.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		mListView = (ListView) mView.findViewById(R.id.listView);
		mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
		
		return mView;
	}

	@Override
	public void onPause() {
		
		super.onPause();

	}
	
	protected void setListPositions(){
		if(mListView!=null){
			mListPositionToRemember = mListView.getFirstVisiblePosition();
	        // The offset updates only when the adapter has rows and a first child exists; for
	        // example, first row 5 scrolled 40 pixels up saves 5 and -40.
	        if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty() && mListView.getChildAt(0) != null) {
	            mListPositionOffset = mListView.getChildAt(0).getTop();
	        }
		}
	}
	
	protected void goToListViewPosition() {
		// Posted so the selection is applied later on the UI thread, after the current work such
		// as setting the adapter.
		mListView.post(new Runnable() {			
			@Override
			public void run() {
				mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
			}
		});
	}
	
	protected void goToListViewById(long id){
		
	}
	
	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
	protected abstract void bindListViewContents(int layout);

	protected void showListView(){
		TextUtility.setViewVisibility(mListView, View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
	}
	
	protected void showEmptyTextView(){
		TextUtility.setViewVisibility(mListView, View.GONE);
		// Only one empty view is shown: the detail view when present, otherwise the plain text
		// view.
		if(mEmptyDetailsView == null){
			TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);	
		}else{
			TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
		}
	}
	
	protected void showLoadingLayout(){
		TextUtility.setViewVisibility(mListView, View.GONE);
		if(mEmptyDetailsView == null){
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}else{
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}
	}
	
	protected void setListAdapter(BaseAdapter adapter, String emptyListMessage) {
		// 0 means no icon; setListHeaderMessage hides the icon view for it.
		setListAdapter(adapter, 0, null, emptyListMessage);
	}
	
	protected void setListAdapter(BaseAdapter adapter, int emptyListIcon, String emptyListTitle, String emptyListMessage) {
		
		mAdapter = adapter;
		
		// A null adapter counts as empty, and either way the adapter is still set on the list
		// below.
		if (adapter == null || adapter.getCount() == 0) {
			setListHeaderMessage(emptyListIcon, emptyListTitle, emptyListMessage);
		}else{
			showListView();
		}
		mListView.setAdapter(adapter);
	}

	protected void setListHeaderMessage(int imageResource, String title, String message) {
		// With both title and message empty there is nothing to show, so visibility stays as it
		// was.
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
			return;
		}
		
		// The plain text view always gets the message, even when the detail view is also filled,
		// so the text is in place whichever view showEmptyTextView reveals.
		TextUtility.setText(mEmptyListTextView, message);
		
		if(mEmptyDetailsView != null){
			
			ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);
			
			if(imageResource != 0){
				iconImageView.setImageResource(imageResource);
			}else{
				iconImageView.setVisibility(View.GONE);
			}
			
			TextUtility.setTextStylePrimary(titleTextView);
			TextUtility.setTextStylePrimary(subtitleTextView);

			TextUtility.setText(titleTextView, title);
			TextUtility.setText(subtitleTextView, message);
			
		}
		showEmptyTextView();
	}
	
	@Override
	public void refresh() {
		// Rebinds the base contents first, then the list rows with the stored layout.
		if (mRowLayout != -1) {
			super.bindContents();
			bindListViewContents(mRowLayout);
		}
	}

	public void setRowContentView(int layout) {
		mRowLayout = layout;
		bindListViewContents(layout);
	}

	public int getRowLayout() {
		return mRowLayout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closed after the parent's onDestroy; the field itself is not cleared.
		if(mCursor != null)
			mCursor.close();
	}
	
}
