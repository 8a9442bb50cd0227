package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragmentActivity;

/**
 * Hosts the tab fragment for My Schedule and meetings and opens it on the My Schedule tab.
 */
public class MyScheduleAndMeetingFragmentTabActivity extends QMFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_tab);
		// The tab fragment must be declared in this layout; if it isn't found, the cast yields
		// null and the next call throws.
		MyScheduleAndMeetingTabFragment tabFragment = (MyScheduleAndMeetingTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_tab);
		// Switches to the My Schedule tab before the shared activity setup runs.
		tabFragment.gotoMySchedule();
		setupActivity();
	}

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void bindContents() {
        
    }

    @Override
    public void refresh() {
        
    }

    @Override
	public void onLeftMiddleBarButtonClick(Context c, String text) {}

	@Override
	public void onCenterMiddleBarButtonClick(Context c, String text) {}

	/**
	 * On press of the right button in the title bar, opens the screen for a new meeting
	 * @param c - context of the button pressed, typically the activity
	 * @param text - text of button pressed
	 */
	@Override
	public void onRightMiddleBarButtonClick(Context c, String text) {
		// Null means no existing record, so the details screen opens empty for a new meeting.
		launchDetailsActivity(null, "QuickMeetingNew");
	}
}
