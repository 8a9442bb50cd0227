/*
 * Sets up the swipeable events pager screen: it inflates the pager layout, finds the tab indicator
 * and the colour line under it, and colours both from the default stylesheet. The order matters:
 * setupActivity needs the layout set first, and styleViews uses the views setupActivity found.
 */
package com.dralatix.conference.event;

import android.os.Bundle;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.viewpagerindicator.swipey.SwipeyTabsView;

/**
 * Returns a contextual list of sessions with various sessions as the user navigates
 * through the pager fragment
 * 
 *
 */
public class EventsPagerActivity extends EventsPagerParentActivity {

    private View mColorLine;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.events_fragment_pager);
        setupActivity();
        styleViews();
        bindContents();
    }
   
    @Override
    protected void setupActivity() {
        super.setupActivity();
        // mIndicator is a field of the parent class. styleViews and the superclass use it once it
        // is assigned here.
        mIndicator = (SwipeyTabsView)findViewById(R.id.pagerIndicator);
        mIndicator.setVisibility(View.VISIBLE);
        mColorLine = findViewById(R.id.colorline);
    }
    
    /**
     * View styling is set here
     * 
     */
    @Override
    protected void styleViews() {
        super.styleViews();
        mIndicator.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
        mColorLine.setBackgroundColor(QMDefaultStyleSheet.getButtonTextColor());
    }

}
