/*
 * Extends the activity base with a single list view. setupActivity looks up the list and its
 * empty-state views, and setListAdapter installs an adapter and shows either the list or an empty
 * message. setRowContentView records a row layout that refresh later reuses to rebind. The scroll
 * position is captured in onPause, written to the saved state and read back in onCreate, and
 * goToListViewPosition reapplies it once the list is filled.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class QMListActivity extends QMActivity {

	/**
	 * Icon value meaning no empty-list icon; setListHeaderMessage hides the icon view when given
	 * it.
	 */
	public static final int NONE = 0;
	
	private static final String TAG = QMListActivity.class.getSimpleName();

	protected BaseAdapter mAdapter;
	protected ListView mListView;
	protected ImageView mBannerAdImageView;
	protected TextView mEmptyListTextView;
	protected View mEmptyDetailsView;
	protected View emptyListHeaderView;
	/**
	 * Holds -1 until setRowContentView stores a layout; refresh checks it to know whether a row
	 * layout was ever given.
	 */
	private int mLayout = -1;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

	protected AdapterView.OnItemClickListener onListClick;

	/**
	 * Index of the first visible row and its top pixel offset, kept together so the list returns
	 * to the same spot, not just the same row.
	 */
	protected int mListPositionToRemember = 0;
	protected int mListPositionOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {

			// Same keys as onSaveInstanceState below; both default to 0, the top of the list, when
			// absent.
			mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
			mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);

		}
		
		mLoaderCallbacks = getLoaderCallbacks();

	}

	private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
		
		return new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				
				return null;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				
			}
		
		};
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mListView != null) {
			// Example: if row 12 is the first visible and scrolled 30 pixels above the list top,
			// getChildAt(0).getTop() is -30 and the pair (12, -30) is kept.
			mListPositionToRemember = mListView.getFirstVisiblePosition();
			// The offset is read only when the adapter has rows and a first child is laid out;
			// otherwise the previous offset stays.
			if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty() && mListView.getChildAt(0) != null) {
				mListPositionOffset = mListView.getChildAt(0).getTop();
			}
		}

	}

	/**
	 * Expects a non-null cursor; it only logs the count and changes nothing.
	 */
	public final void showCursorCount(Cursor cursor, String bTagName) {
		if (cursor.getCount() == 0) {
			Log.i(TAG, "No " + bTagName + "found in the database");
		} else {
			Log.i(TAG, cursor.getCount() + bTagName + " found");
		}
	}

	protected abstract void bindListViewContents(int layout);

	@Override
	protected void setupActivity() {
		super.setupActivity();

		// These ids are looked up in the subclass's content view. The empty views may be missing,
		// but the methods below use the list without null checks.
		mListView = (ListView) findViewById(R.id.listView);
		mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
		mEmptyListTextView = (TextView) findViewById(R.id.empty);
		mEmptyDetailsView = findViewById(R.id.emptyDetailsView);

	}

	protected void goToListViewPosition() {
		// Deferred with post so it runs later on the UI thread, after the current work such as
		// setting the adapter, when the list can place the rows.
		mListView.post(new Runnable() {			
			@Override
			public void run() {
				mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
			}
		});
	}

	protected void setListAdapter(BaseAdapter adapter, String emptyListMessage) {
		setListAdapter(adapter, NONE, null, emptyListMessage);
	}

	/**
	 * The adapter is set on the list even when null or empty, so the list always holds the latest
	 * adapter.
	 */
	protected void setListAdapter(BaseAdapter adapter, int emptyListIcon, String emptyListTitle, String emptyListMessage) {
		
		mAdapter = adapter;		
		
		// A null adapter is treated like an empty one.
		if (adapter == null || adapter.getCount() == 0) {
			ActivityUtility.showDebugMessage(this, "Nothing found in db");
			setListHeaderMessage(emptyListIcon, emptyListTitle, emptyListMessage);
		}else{
			ActivityUtility.showDebugMessage(this, adapter.getCount() + " rows found");
			showListView();
		}
		
		mListView.setAdapter(adapter);
	}

	protected void setListHeaderMessage(int imageResource, String title, String message) {
		// With neither a title nor a message there is nothing to show, so visibility is left as it
		// was.
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
			return;
		}
		
		// The detail view wins when the layout has one. Otherwise only the message goes into the
		// plain empty text view, and the title and icon are dropped.
		if(mEmptyDetailsView != null){
			
			ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);
			// NONE hides the icon instead of leaving an earlier image in place.
			if(imageResource != NONE){
				iconImageView.setImageResource(imageResource);
			}else{
				iconImageView.setVisibility(View.GONE);
			}
			
			TextUtility.setTextStylePrimary(titleTextView);
			TextUtility.setTextStylePrimary(subtitleTextView);

			TextUtility.setText(titleTextView, title);
			TextUtility.setText(subtitleTextView, message);
			
		}else{

			TextUtility.setText(mEmptyListTextView, message);
			
		}
		showEmptyTextView();
	}

	@Override
	public void refresh() {
		// Before setRowContentView has supplied a layout there is nothing to rebind with, so only
		// a debug message is shown.
		if (mLayout == -1) {
			ActivityUtility.showDebugMessage(this, "super.bindListViewContents(layout) must be called");
		} else {
			bindListViewContents(mLayout);
		}
	}

	public void setRowContentView(int layout) {
		// Stored before binding so later refresh calls rebind with the same layout.
		mLayout = layout;
		bindListViewContents(layout);
	}

	public int getRowLayout() {
		return mLayout;
	}
	
	protected void showListView(){
		mListView.setVisibility(View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
	}
	
	protected void showEmptyTextView(){
		mListView.setVisibility(View.GONE);
		// Only one empty view is shown: the detail view when the layout has it, else the plain
		// text view.
		if(mEmptyDetailsView == null){
			TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);	
		}else{
			TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
		}
	}
	
	protected void showLoadingLayout(){
		mListView.setVisibility(View.GONE);
		if(mEmptyDetailsView == null){
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}else{
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}
	}
	
	public AdapterView.OnItemClickListener getItemClickListener() {
		return onListClick;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes the position last captured in onPause, under the keys onCreate reads.
		outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
		outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);

	}

}
