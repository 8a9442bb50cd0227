/*
 * Shows a conference's events as a swipeable pager with one page per event date, optionally
 * limited to one track. onCreate reads the track id from the launching intent; setupActivity finds
 * the pager and tab views and wires the search button; bindContents then loads the dates into
 * eventDates. Those dates drive the page adapter, both tab-label adapters and the analytics sent
 * on page changes, so they must be loaded before any of them is used. A fixed tab strip is used
 * for short date lists and a swipeable indicator for longer ones, and the page for today's date is
 * selected first when it exists.
 */
package com.dralatix.conference.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.EventSearchActivity;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Event;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.SwipeyTabButton;
import com.viewpagerindicator.swipey.SwipeyTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

public class EventsPagerParentActivity extends QMFragmentActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected MyAdapter mPagerAdapter;
    /**
     * Date strings in the row order returned by Event.getAllDates; the page count and every tab
     * label come from this array.
     */
    protected String[] eventDates;
    /**
     * Index of the page the user last moved to, kept in step by onPageSelected.
     */
    protected int currentPageDateIndex = 0;
    protected String mTrackName;
    /**
     * Read from the TABLE_FIELD extra and false when the intent carries no extras.
     */
    protected boolean mLinkFromTracks = false;
    protected SwipeyTabsView mIndicator;
    protected SwipeyTabIndicatorAdapter mTabsIndicatorAdapter;
    private TabsAdapter mFixedTabsAdapter;
    private FixedTabsView mFixedTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras mTrackName stays null and is passed to the date and event queries that
        // way.
        if (getIntent().getExtras() != null) {
            mTrackName = getIntent().getExtras().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
            mLinkFromTracks = getIntent().getExtras().getBoolean(QMBundleKeys.TABLE_FIELD, false);
        }

    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);

        // The right-middle bar button becomes the search entry point for this screen.
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        rightMiddleBarButton.setBackgroundResource(R.drawable.button_search);
        rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearchView();
            }
        });

    }

    @Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so the search button is shown and styled whenever the screen
		// comes back.
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_search);
	}

	@Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        Cursor c = Event.getAllDates(mTrackName);
		eventDates = new String[c.getCount()];
		for(int i = 0; i < eventDates.length; i++) {
            // Each row is wrapped in an Event at position i only to read its eventDate column.
            Event qEvent = new Event(c,i);
			eventDates[i] = qEvent.getString("eventDate");
		}
		// The cursor is closed once the dates are copied, so the adapters never read from it.
		c.close();

        mPagerAdapter = new MyAdapter(getSupportFragmentManager(), qComponent);
		mViewPager.setAdapter(mPagerAdapter);

        mTabsIndicatorAdapter = new SwipeyTabIndicatorAdapter(this);
        mIndicator.setAdapter(mTabsIndicatorAdapter);

        // Both tab adapters are attached, but only the one whose strip is made visible below is
        // bound to the pager.
        mFixedTabsAdapter = new FixedTabsAdapter(this);
        mFixedTabs.setAdapter(mFixedTabsAdapter);

        // Few dates fit as fixed tabs; otherwise use the swipeable indicator
        c = Event.getAllDates(mTrackName);
        // With 4 dates the fixed strip is shown and bound to the pager; with 5 or more the
        // swipeable indicator is used instead.
        if (c.getCount() < 5) {
            mFixedTabs.setVisibility(View.VISIBLE);
            mFixedTabs.setViewPager(mViewPager);
            mIndicator.setVisibility(View.GONE);
        } else {
            mFixedTabs.setVisibility(View.GONE);
            mIndicator.setViewPager(mViewPager);
            mIndicator.setVisibility(View.VISIBLE);
        }

        c.close();

        boolean currentDateSet = false;
        String currentDateString = DateTimeExtensions.getCurrentDateString();
        // Dates are compared as strings, so the stored format has to match getCurrentDateString
        // exactly; the first match wins.
        for(int i = 0; i < eventDates.length; i++) {
            if(eventDates[i].equals(currentDateString)) {
				mViewPager.setCurrentItem(i);
                // The visible strip decides which tab view is told about the selection, keeping
                // its highlight on the same day as the pager.
                if(mIndicator.getVisibility() == View.VISIBLE){
                    mIndicator.setTabPosition(i);
                } else {
                    mFixedTabs.onPageSelected(i);
                }
				currentDateSet = true;
				break;
			}
		}
		// If today is not a listed date, the first date's page is shown.
		if(!currentDateSet) {
			mViewPager.setCurrentItem(0);
		}
		// The tab strips hold the pager's listener and pass page changes on; set after the first
		// selection so only the days the user moves to are reported.
		mFixedTabs.setOnPageChangeListener(this);
		mIndicator.setOnPageChangeListener(this);
    }

    @Override
    protected void launchSearchView() {
        // Search opens only when the component's extra value is null or empty; otherwise the
        // button does nothing.
        if(TextUtils.isEmpty(qComponent.extra)) {
            Intent i = new Intent(EventsPagerParentActivity.this, EventSearchActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    }

    @Override
    public void onRightMiddleBarButtonClick(Context context, String qComponentName) {
        launchSearchView();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) { }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
    	// A later selection replaces the stored index, and the date at that index goes into the
    	// analytics report.
    	currentPageDateIndex = position;
    	reportAnalytics("", eventDates[currentPageDateIndex]);
    }

    @Override
    public void refresh() { }


    /**
     * Builds the swipeable indicator's tab labels from eventDates.
     */
    protected class SwipeyTabIndicatorAdapter implements TabsAdapter {
        private Activity mContext;

        public SwipeyTabIndicatorAdapter(Activity ctx) {
            mContext = ctx;
        }

        @Override
        public View getView(int position) {
            SwipeyTabButton tab = (SwipeyTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_button_swipey, null);
            // Positions beyond the loaded dates return a tab with no label rather than reading
            // outside the array.
            if(position < eventDates.length) {
                // A date is shown in the "EEE, MMM d" pattern, such as a weekday, month
                // abbreviation and day number.
                tab.setText(DateTimeExtensions.formatDateString(eventDates[position], "EEE, MMM d"));
            }
            return tab;
        }
    }

    /**
     * Builds the fixed strip's labels the same way, using the fixed-tab layout.
     */
    private class FixedTabsAdapter implements TabsAdapter {
        private Activity mContext;

        public FixedTabsAdapter(Activity ctx) {
            mContext = ctx;
        }


        @Override
        public View getView(int position) {
            ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
            if (position < eventDates.length) {
                tab.setText(DateTimeExtensions.formatDateString(eventDates[position], "EEE, MMM d"));
            }
            return tab;
        }

    }

    /**
     * Supplies one EventPagerFragment per entry in eventDates.
     */
    private class MyAdapter extends FragmentPagerAdapter {
		private QMComponent qComponent;

        public MyAdapter(FragmentManager fm, QMComponent qComponent) {
            super(fm);
			this.qComponent = qComponent;
        }

        @Override
        public int getCount() {
			return eventDates.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the component type, the date at that position and the
            // optional track name, so it lists that day's events.
            return EventPagerFragment.newInstance(qComponent.type, eventDates[position], mTrackName);
        }
    }
}
