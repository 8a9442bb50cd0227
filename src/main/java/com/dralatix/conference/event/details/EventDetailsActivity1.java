/*
 * Deprecated details screen that lists an event's speakers below an info block. The info layout is
 * added as a non-selectable header of the speaker list, the inherited setup and binding fill the
 * event fields, and setSpeakers queries speakers by the detail object's eventId. Tapping a speaker
 * passes that row's id as "ID" to the SpeakerDetails screen. The speaker cursor is kept in a field
 * so onDestroy can close it.
 */
package com.dralatix.conference.event.details;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

@Deprecated
public class EventDetailsActivity1 extends ParentDetailsActivity {
	
    private SpeakerRowCursorAdapter speakerAdapter;
    /**
     * The id is the adapter's row id; the header is added as not selectable, so only speaker rows
     * trigger this.
     */
    protected AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putLong("ID", id);
			launchDetailsActivity(bundle, "SpeakerDetails");
		}
	};
    private Cursor mCursor;
    private ListView speakerListView;
    private View infoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details1);
        
        speakerListView = (ListView)findViewById(R.id.speakerlistView);
        speakerListView.setBackgroundColor(Color.TRANSPARENT);
        
        // Inflated with no parent; the ListView supplies layout parameters when it adds the
        // header.
        infoView = getLayoutInflater().inflate(R.layout.event_detail_info, null);
        infoView.setBackgroundColor(Color.TRANSPARENT);
        infoView.setClickable(false);

        speakerListView.setOnItemClickListener(onListClick);
        
        speakerListView.setHeaderDividersEnabled(false);
        // Added before setSpeakers calls setAdapter, because older ListView versions reject
        // headers added after an adapter is set.
        speakerListView.addHeaderView(infoView,null,false);
        
        setupActivity();
        bindContents();
        // setSpeakers reads mDetailObject, so it runs after the inherited setup and binding.
        setSpeakers();  
	}
	
	private void setSpeakers(){
		mCursor = Speaker.getSpeakersByEventId(mDetailObject.getString("eventId"));
        
		TextView speakerBar = (TextView) findViewById(R.id.headerTextView);
		
        // With no speakers the bar is removed with GONE; otherwise it gets the label text and the
        // stylesheet's speaker-bar colours.
        if(mCursor.getCount() > 0) {
        	TextUtility.setTextVisibility(speakerBar, View.VISIBLE);
			TextUtility.setText(speakerBar, getResources().getString(R.string.eventDetails_speakersBar));
			TextUtility.setTextColor(speakerBar, QMDefaultStyleSheet.getEventDetailsSpeakerBarTextColor());
			TextUtility.setTextBackgroundColor(speakerBar, QMDefaultStyleSheet.getEventDetailsSpeakerBarBackgroundColor());
        } else {
        	TextUtility.setTextVisibility(speakerBar, View.GONE);
        }
        
        speakerAdapter = new SpeakerRowCursorAdapter(this, mCursor, R.layout.event_speaker_row, speakerListView); 
        speakerListView.setAdapter(speakerAdapter);
	}
	
	@Override
	public void onDestroy() {
		// Closes the cursor that setSpeakers opened and that the adapter has read from.
		mCursor.close();
		super.onDestroy();
	}
}
