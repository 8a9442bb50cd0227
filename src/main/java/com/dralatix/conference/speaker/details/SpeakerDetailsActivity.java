/*
 * Lays out the speaker details as a sticky list: the speaker info layout is inflated as a
 * non-selectable header of the events list, then the parent's setup, style and bind steps run in
 * that order. The events list is rebuilt on every onResume, which on first start follows the list
 * already built by bindContents.
 */
package com.dralatix.conference.speaker.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;

public class SpeakerDetailsActivity extends ParentDetailsActivity {

    private static final String TAG = SpeakerDetailsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        
        ListView mEventsListView = (ListView) findViewById(R.id.listView);
    	View headerView = getLayoutInflater().inflate(R.layout.speaker_info_details, null);
    	headerView.setBackgroundColor(Color.TRANSPARENT);
    	headerView.setClickable(false);
    	// The header is added before bindContents sets the list's adapter, which older Android
    	// versions require for addHeaderView; passing false keeps the header from being
    	// selectable.
    	mEventsListView.addHeaderView(headerView,null,false);
        setupActivity();
        styleViews();
        bindContents();

	}

    @Override
    protected void onResume() {
    	super.onResume();
    	setSpeakerEventsList(R.layout.events_row);
    }
    
    @Override
    protected void setupActivity() {
        super.setupActivity();
    }
    
    @Override
    protected void styleViews() {
    	super.styleViews();
    }

    @Override
    protected void bindContents() {
    	super.bindContents();
    	

    }
}
