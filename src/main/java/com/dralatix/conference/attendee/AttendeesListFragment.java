package com.dralatix.conference.attendee;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapterContactExchange;
import com.dralatix.generic.loader.ActiveRecordCursorLoader;
import com.dralatix.generic.loader.ActiveRecordCustomLoaderQuery;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;

import java.util.ArrayList;

public class AttendeesListFragment extends QMListFragment {
	private AttendeeRowCursorAdapterContactExchange.AttendeeListContactShareActionListener mContactShareActionListener;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the listener leaves it null, and the cast
			// failure is swallowed.
			mContactShareActionListener = (AttendeeRowCursorAdapterContactExchange.AttendeeListContactShareActionListener) activity;
		} catch (Exception e) { 
		}
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
	}
	
	/* The loader callbacks are kept as a member variable so they
	 * are created only once.
	 */

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mLoaderCallbacks = getLoaderCallbacks();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		/* Re-create the callbacks if they were not set in onCreate.
		 */
		 if(mLoaderCallbacks == null)
			 mLoaderCallbacks = getLoaderCallbacks();
		 
		 // Loader id 0 reuses an existing loader across view re-creation instead of starting a new
		 // query.
		 getLoaderManager().initLoader(0, null, mLoaderCallbacks);
		
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Only notifies the adapter; the loader supplies any new data.
		refresh();
	}
	
	@Override
	public void refresh() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
				Bundle data = new Bundle();
				// The row id goes to the details screen under the ID key.
				data.putLong("ID", id);
				launchDetailsActivity(data,"AttendeeDetails");
			}
		};
		return onListClick;
	}

	@Override
	protected void bindListViewContents(int layoutId) {
		// Builds a second adapter from a direct query, separate from the loader path.
		mCursor = Attendee.getAttendeesListSortBy("");					
		boolean showMessageButton = Message.isComponentEnabled();
		
		AttendeeRowCursorAdapterContactExchange attendeeAdapter = new AttendeeRowCursorAdapterContactExchange(mContext,mCursor, layoutId,true,QMActivity.hasDetailsComponent("AttendeeDetails"),showMessageButton,mContactShareActionListener);
		setListAdapter(attendeeAdapter, "No Attendees avaialble now.");

		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected void styleViews() {
		
	}
	
	// Manage the loader callbacks. 
    private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {

            // The loader queries all attendees without a sort clause.
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            	return new ActiveRecordCursorLoader( 
            			mContext,
            			new ActiveRecordCustomLoaderQuery() {

    						@Override
    						public Cursor getLoaderCursorResult() {
    							return Attendee.getAttendeesListSortBy("");
    						}

    						@Override
    						public ArrayList<?> getLoaderArrayResult() {
    							return null;
    						}
            				
            			}
            			);
            }
            
            // Once the loader is finished, set the Cursor into the cursor adapter,
            // creating the adapter on the first load.
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            	
                // Later loads swap the cursor so the adapter is reused. changeCursor closes the
                // previous cursor.
                if (mAdapter != null) {
                    ((CursorAdapter) mAdapter).changeCursor(cursor);
                }
                else {
                	boolean showMessageButton = Message.isComponentEnabled();
                	
                    // The first load creates the adapter with the messaging row layout regardless
                    // of the layoutId passed elsewhere.
                    mAdapter = new AttendeeRowCursorAdapterContactExchange(mContext, cursor,R.layout.attendees_row_with_messaging,true, QMActivity.hasDetailsComponent("AttendeeDetails"), showMessageButton,mContactShareActionListener);
                }
                
                setListAdapter(mAdapter, "No attendees available now");
                // Reattached after each load because setListAdapter can replace the list's
                // adapter.
                mListView.setOnItemClickListener(getOnItemClickListener());
            	
            }

            // The loader's cursor is about to be closed, so the adapter
            // must stop using it.
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

                ((CursorAdapter) mAdapter).changeCursor(null);
            }
        };
    }

}
