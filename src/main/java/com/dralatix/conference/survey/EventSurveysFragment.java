/*
 * Shows the surveys linked to one event as a list, reusing ParentActivity's click handling and
 * login dialog. The event's row id comes in the "ID" extra and is turned into the event's eventId,
 * which bindListViewContents uses to query the survey links.
 */
package com.dralatix.conference.survey;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.survey.adapter.SurveyRowCursorAdapter;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.SurveySession;

public class EventSurveysFragment extends ParentActivity {
	
	/**
	 * Stays empty when the intent has no extras, so the survey query then runs with an empty event
	 * id.
	 */
	private String eventId = "";
	private SurveyRowCursorAdapter cursorAdapter;
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
	        long id = bundle.getLong("ID");
	        Event event = new Event(id);
			eventId = event.getString("eventId");
        }
        
        setupActivity();
        setRowContentView(R.layout.event_survey_row);
        ViewGroup headerBar = (ViewGroup) findViewById(R.id.headerBarLayout);
        headerBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void setBackground(){
		setBackgroundColor(0);
	}
	
	@Override
	protected void bindListViewContents(int layout) {
		// Kept in this class's own field so onDestroy can close it; ParentActivity's private
		// cursor is never set on this path.
		mCursor = SurveySession.getSurveyEventLinksByEventId(eventId);
		super.showCursorCount(mCursor, "Surveys");
		cursorAdapter = new SurveyRowCursorAdapter(this, mCursor, layout, true);
		setListAdapter(cursorAdapter, "No Surveys Found");
		// ParentActivity's mRowContents stays null here because its bindListViewContents is
		// overridden, so a click takes the cursor branch and passes the adapter's row id.
		mListView.setOnItemClickListener(onListClick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (cursorAdapter.getCount() > 0){
			refresh();
		}
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
	}
	
	@Override
	protected void onDestroy() {
		if(mCursor != null){
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean shouldReportAnalytics() {
		// Analytics are switched off for this screen, whatever getAnalyticsParams returns.
		return false;
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { "Survey Tab" };
	}

}
