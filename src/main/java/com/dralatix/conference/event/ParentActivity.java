/*
 * Base list screen for events of one date, optionally within a track. The component's tabs provide
 * the dates: the one matching today is picked at creation and moved with the increment and
 * decrement methods. bindListViewContents queries that date's events and either creates the row
 * adapter or swaps in the new cursor.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.conference.search.EventSearchActivity;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Event;

public class ParentActivity extends QMListActivity{
	
	protected Cursor mCursor;
	protected String mTrackId;
	private EventRowCursorAdapter mEventAdapter;
	
	private int currentDateIndex=0;
	private int numberOfDays=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each tapped row's id goes to the details screen under the "ID" key.
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "EventDetails");
			}
		};
		// Without a component, the date index and day count both stay 0.
		if(qComponent!=null){
			currentDateIndex = determineCurrentDateIndex();
			numberOfDays = determineNumberOfDays();
		}

		if (getIntent().getExtras() != null) {
			mTrackId = getIntent().getExtras().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
		}
	}
	
	@Override
	protected void bindContents() { }

	@Override
	protected void styleViews() { }
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		mListView.setOnItemClickListener(onListClick);
	}
	
	/**
	 * Returns the position of the tab whose argument equals today's date string, or 0 when none
	 * matches or tabs is null.
	 */
	private int determineCurrentDateIndex(){
		int index = 0;

		if (qComponent != null && qComponent.tabs != null) {
			try {
				int numberOfDates = qComponent.tabs.size();
				for (int i = 0; i < numberOfDates; i++) {
					QMTab aTab = qComponent.tabs.get(i);
					if (DateTimeExtensions.getCurrentDateString().equals(aTab.argument)) {
						index = i;
						break;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		return index;
	}
	
	private int determineNumberOfDays(){
		int days=0;
		if(qComponent.tabs==null){
			return days;
		}else{
			days = qComponent.tabs.size();
		}
		return days;
	}
	
	public int getCurrentDateIndex(){
		return currentDateIndex;
	}
	
	/**
	 * Returns the tab argument at the current index; an ArrayIndexOutOfBoundsException leaves it
	 * as the empty string.
	 */
	protected String getCurrentDate(){
		String date="";
		try{
			date =qComponent.tabs.get(currentDateIndex).argument;
		}catch(ArrayIndexOutOfBoundsException e){}
		return date;
	}
	
	private void setCurrentDateIndex(int index){
		// Out-of-range indexes are ignored: with 3 days and index 2, incrementing asks for 3,
		// which is rejected, so the index stays 2.
		if(index>-1 && index<numberOfDays){
			currentDateIndex = index;
		}
	}
	
	public void incrementCurrentDateIndex(){
		setCurrentDateIndex(currentDateIndex + 1);
	}
	
	public void decrementCurrentDateIndex(){
		setCurrentDateIndex(currentDateIndex - 1);
	}
	
	public int getNumberOfDays(){
		return numberOfDays;
	}
	
	@Override
	public void launchSearchView() {
		Intent i = new Intent(ParentActivity.this, EventSearchActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * Called again when the date changes: the first call builds the adapter and the empty message,
	 * and later calls hand the new cursor to that adapter.
	 */
	@Override
	protected void bindListViewContents(int rowId) {
		mCursor = Event.getEventsByDate(getCurrentDate(), mTrackId);
		if (mEventAdapter == null) {
			mEventAdapter = new EventRowCursorAdapter(this, mCursor, rowId);
			setListAdapter(mEventAdapter, "No Events Found");
		} else {
			mEventAdapter.changeCursor(mCursor);
		}
	}
}
