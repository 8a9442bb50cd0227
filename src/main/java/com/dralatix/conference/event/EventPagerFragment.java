/*
 * Shows the events for one date, optionally filtered by track, as one page of the events pager. A
 * cursor loader queries events by date and track, and each result replaces the cursor in a row
 * adapter. Tapping a row passes the row id to the hosting EventsPagerParentActivity as "ID" to
 * open "EventDetails". The tapped position is kept, and the list scrolls back to it on resume.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.generic.loader.ActiveRecordCursorLoader;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecordQueryType;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.Event;

public class EventPagerFragment extends QMFragment {

	private String mEventDateArg;
	private String mEventTrackName;
	private EventRowCursorAdapter mEventAdapter;
	private Cursor mCursor;
	private ListView mListView;
	/**
	 * Starts from the EVENT_TAB_INDEX argument, or 0 if it is absent. Each row click overwrites
	 * it.
	 */
	private int mListPositionToRemember = 0;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
	

	/**
	 * Detail component looked up from the index argument. onCreateView reads its background name.
	 */
	private QMComponent qComponent;
	
	/**
	 * Create the events fragment
	 * @param index Key of the detail component
	 * @param date Returns a specific days events schedule
	 * @param trackName Optional track filter
	 */
	public static EventPagerFragment newInstance(String index, String date, String trackName){
		// index is a key into Globals.detailComponents, and date is the value passed to the
		// loader's by-date query.
		EventPagerFragment f = new EventPagerFragment();
		Bundle args = new Bundle();
		args.putString("componentArgument", date);
		args.putString("com.dralatix.applicationstart.componentIndex", index);
		// An empty or null track is not stored, so onCreate then reads null and the query is not
		// given a track.
		if(!TextUtils.isEmpty(trackName)){
			args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackName);
		}
		f.setArguments(args);        
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "" defaults apply only when there are no arguments at all, not when a single key is
		// missing.
		mEventDateArg = (getArguments() != null) ? getArguments().getString("componentArgument") : "";
		mEventTrackName = (getArguments() != null) ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "";
		mListPositionToRemember = (getArguments() != null) ? getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX) : 0;
		// Null when there are no arguments. onCreateView dereferences it unconditionally.
		qComponent = (getArguments() != null) ? (QMDetailComponent) Globals.detailComponents.get(getArguments().getString("com.dralatix.applicationstart.componentIndex")) : null;
		
		mLoaderCallbacks = getLoaderCallbacks();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys that onCreate reads from the arguments.
        outState.putString("componentArgument", mEventDateArg);
        outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackName);
        outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
    }
	
	/**
	 * Inflate the list view, set the background and start the loader
	 * 
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_view_sticky, container, false);
		v.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);
		
		// Set background
		int bgResource = getResources().getIdentifier(qComponent.background, "drawable", getActivity().getPackageName());
		if(bgResource == 0){
			v.setBackgroundColor(Color.WHITE);
		}else{
			v.setBackgroundResource(bgResource);
		}
		
		// Setup listview
		mListView = (ListView) v.findViewById(R.id.listView);
		
		// Close old cursor
		if (mCursor != null) {
			mCursor.close();
		}
		
		if (mLoaderCallbacks == null) {
			mLoaderCallbacks = getLoaderCallbacks();
		}
		
		// Loader id 0. When the view is recreated, initLoader reuses an existing loader and
		// delivers its last result again instead of querying again.
		getLoaderManager().initLoader(0, null, mLoaderCallbacks);

		mListView.setOnItemClickListener(onListClick);

		return v;
	}
	
	/**
	 * Set on detail onClick listener
	 * 
	 */
	private AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			Log.i("FragmentList", "Item clicked: " + id);
			Bundle bundle = new Bundle();
			// Saved so that onResume can scroll back to this row after the details screen returns.
			mListPositionToRemember = position;
			bundle.putLong("ID", id);
			// The hosting activity must be an EventsPagerParentActivity, or this cast fails.
			String detailComponentKey = "EventDetails";
			((EventsPagerParentActivity)getActivity()).launchDetailsActivity(bundle,detailComponentKey);	
			
		}
	};

	/**
	 * Creates anonymous LoaderManager.LoaderCallbacks
	 */
	private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
		return new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {			
				
				ActiveRecordCursorLoader cursorLoader;
				// Events query by date and track, using the values read in onCreate.
				cursorLoader = new ActiveRecordCursorLoader(getActivity(), null, Event.class, ActiveRecordQueryType.QUERY_TYPES.EVENTS_GET_EVENTS_BY_DATE, mEventDateArg, mEventTrackName);
				
				return cursorLoader;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				// Translate new data into row format 
				Cursor eventsCursor = data;
				// The adapter outlives the view, so later loads only swap its cursor.
				if (mEventAdapter != null) {
					// If the cursor adapter is already initialized
					
					mEventAdapter.changeCursor(eventsCursor);
					
				} else {
					// First load creates the adapter
					
					mEventAdapter = new EventRowCursorAdapter(getActivity(), eventsCursor, R.layout.events_row);
				
				}
					
					// Set on every load because the ListView may be a new one after the view was
					// recreated, while the adapter is the old one.
					mListView.setAdapter(mEventAdapter);
				
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				// Drops the adapter's cursor when the loader's data goes away.
				mEventAdapter.changeCursor(null);
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Posted so the scroll runs after the list has been laid out with its rows.
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.smoothScrollToPosition(mListPositionToRemember);
				
			}
		});
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		
	}
	
	@Override
	public void onDestroy() {	
		// Closes mCursor if it is set.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void styleViews() {
		
	}

}
