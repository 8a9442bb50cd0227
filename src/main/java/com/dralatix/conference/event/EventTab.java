package com.dralatix.conference.event;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;

/**
 * Returns a contextual list of sessions with various sessions as the user navigates
 * through the pager fragment
 *
 */
public class EventTab extends ParentActivity {
    /**
     * Values read from the intent extras in onCreate.
     */
    private int mBackground;
    private String mArgument;
    private int mTabOrder;

    /**
     * Create the activity, set the content view, read the extras and set the background
     * 
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list_view_sticky);
        // Requires intent extras; "componentArgument" is the date that getCurrentDate returns.
        mArgument = getIntent().getExtras().getString("componentArgument");
        mBackground = getIntent().getExtras().getInt("componentBackground");
        setupActivity();
        setBackground(mBackground);
        mTabOrder = getIntent().getExtras().getInt("tab_order");
    }

    /**
     * Setup activity fields and views
     * 
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();
        ((ViewGroup) findViewById(R.id.headerBarLayout)).setVisibility(View.GONE);
    }

    /**
     * OnStart of the activity
     * 
     */
    @Override
    protected void onStart() {
       super.onStart();
    }

    /**
     * Refresh the listview
     * 
     */
    @Override
    protected void onResume() {
        super.onResume();
		// Rebinds the list on every resume so it reflects current data.
		bindListViewContents(R.layout.events_row);
    }

    /**
     * OnStop of the activity
     * 
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Get the date argument which decides the sessions returned and displayed in the list
     * 
     */
    @Override
    protected String getCurrentDate() {
        return mArgument;
    }
    
    @Override
    public boolean shouldReportAnalytics(){
        return false;
    }
    
    @Override
    public String[] getAnalyticsParams(){
            String[] params = {mArgument};
            return params;
    }
}
