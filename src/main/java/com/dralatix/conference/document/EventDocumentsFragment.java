/*
 * Lists the documents of one event, chosen by the "ID" extra, as an activity with no section
 * headers, no header bar and a transparent background. onCreate must call bindContents, which
 * loads mEvent, before bindListViewContents, which queries by that event. Clicks reuse
 * ParentActivity's listener. Analytics reporting is switched off, though a parameter list is still
 * supplied.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class EventDocumentsFragment extends ParentActivity {
	
	private Event mEvent;

	private DocumentRowCursorAdapter mDocumentAdapter;


	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
	    setContentView(R.layout.list_view_sticky);
	    
	    setupActivity();
	    // Must run before the next line, which dereferences mEvent.
	    bindContents();
	    bindListViewContents(R.layout.documents_row);
	    
	    TextUtility.setViewVisibility(findViewById(R.id.headerBarLayout), View.GONE);

	}
	@Override
    protected void setBackground(){
    	setBackgroundColor(Color.TRANSPARENT);
	}

	
	@Override
	protected void bindContents(){
		super.bindContents();

		long eventId = getIntent().getExtras().getLong("ID");
		mEvent = new Event(eventId);
	}
	
	@Override
	protected void bindListViewContents(int layout){
		mtextView = (TextView) findViewById(R.id.empty);
		mListView.setVisibility(View.VISIBLE);
		if (mtextView != null) {
			mtextView.setVisibility(View.GONE);
		}
	
		// The query uses the event's "eventId" string column, not the numeric "ID" extra used to
		// load it.
		Cursor c = Document.getDocumentsByEventId(mEvent.getString("eventId"));
		// The activity takes over the cursor's lifecycle here, unlike the other document listings.
		startManagingCursor(c);
		// The debug message reports the row count. For example, 3 rows give "3 document found".
		if(c.getCount() == 0){
			ActivityUtility.showDebugMessage(this, "No document found in the database");
		}else{
			ActivityUtility.showDebugMessage(this, c.getCount() + " document found");
		}
		mDocumentAdapter = new DocumentRowCursorAdapter (this, c, layout, mListView);
		mDocumentAdapter.setShowHeaders(false);
		mListView.setAdapter(mDocumentAdapter);
		mListView.setOnItemClickListener(this.onListClick);
		mListView.requestFocus();
		
		// Unlike ParentActivity, an empty result hides the list as well, but only when the
		// empty-text view exists.
		if (c.getCount() < 1) {
			if (mtextView != null) {
				mListView.setVisibility(View.GONE);
				mtextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean shouldReportAnalytics(){
		return false;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		String[] analyticsParams =  {
			"Document Tab"
		};
		return analyticsParams;
	}
	
	
}
