package com.dralatix.conference.event.myschedule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

/**
 * 
 * An activity that hosts two MyScheduleAndMeetingsFragments in a pager. The kind of update it performs is based on
 * the value of the TypeListing key in the component's arguments.
 * 
 * 
 */

public class MyScheduleAndMeetingPagerActivity extends QMFragmentActivity implements ObservableSubject{

    private FixedTabsView mFixedTabs;
    private TabsAdapter mFixedTabsAdapter;
    protected ObserverableSubjectImpl mObservable;
    protected MyAdapter mPagerAdapter;
    protected ViewPager mViewPager;
    
    private boolean done = false;
    private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
    private String mTypeMySchedule = MySchedule.TYPE_LISTING.NONE.name();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_fixed_pager);
        setupActivity();
        styleViews();
        bindContents();
    }
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the data is synced again each time the activity comes back to
        // the foreground, not only when it is first created.
        performMyScheduleUpdate();
    }



    @Override
    protected void setupActivity() {
        super.setupActivity();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
        mObservable = new ObserverableSubjectImpl();
        String typeMyScheduleString = qComponent.arguments.get("TypeListing");
        try {
            // valueOf throws on a null or unknown name. The catch keeps the NONE default, and with
            // NONE performMyScheduleUpdate does nothing.
            MySchedule.TYPE_LISTING listingType = MySchedule.TYPE_LISTING.valueOf(typeMyScheduleString);
            mTypeMySchedule = listingType.name();
        }catch (Exception e) {
            //no need to log we set default value
        }
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void bindContents() {
        // create fragment
        Bundle bundleMyScheduleAndMeeting = new Bundle();
        bundleMyScheduleAndMeeting.putString(QMBundleKeys.FRAGMENT_NAME_TAG, "MyScheduleAndMeetings");
        MyScheduleAndMeetingsFragment myScheduleAndMeetingFragment = MyScheduleAndMeetingsFragment.newInstance(this,
                bundleMyScheduleAndMeeting, true, false, "MyScheduleAndMeetings");
        
        Bundle bundleMeetingAnnouncements = new Bundle();
        bundleMeetingAnnouncements.putString(QMBundleKeys.FRAGMENT_NAME_TAG, "MeetingAnnouncements");
        MyScheduleAndMeetingsFragment meetingInviteFragment = MyScheduleAndMeetingsFragment.newInstance(this,
                bundleMeetingAnnouncements, false, true, "MeetingAnnouncements");
        
        // populate fragment list
        mListOfFragment.add(myScheduleAndMeetingFragment);
        mListOfFragment.add(meetingInviteFragment);
        
        
        mPagerAdapter = new MyAdapter(getSupportFragmentManager(), qComponent);
        mViewPager.setAdapter(mPagerAdapter);
        
        // The tabs adapter reads qComponent.tabs by position, so the component needs at least as
        // many tabs as there are pages.
        mFixedTabsAdapter = new FixedTabsAdapter(this);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        mFixedTabs.setViewPager(mViewPager);
        
        
        
        // With a single page the tab strip is hidden. Here two fragments are always added, so this
        // branch is not reached.
        if (mPagerAdapter.getCount()<=1){
        	TextUtility.setTextVisibility(mFixedTabs, View.GONE);
        }
    }
    
    /***
     *
     * Launch onto the new Add Quick Meeting
     * 
     * @param c
     * @param title
     */
    @Override
    public void onRightMiddleBarButtonClick(Context c, String title){
    	this.launchDetailsActivity(null, "QuickMeetingNew");
    }

    /***
     *
     * Refresh the schedule
     *
     * @param c
     * @param title
     */
    @Override
    public void onCenterMiddleBarButtonClick(Context c, String title){
        performUpdate();
    }
    
    private void performUpdate() {
        performMyScheduleUpdate();
    }

    
    @Override
    public void refresh(){
    }
    
    /***
     * 
	 * When online, sync meetings and/or my schedule depending on the listing type.
     */
    public void performMyScheduleUpdate() {
        if(ActivityUtility.isOnlineForAction(this)){
            if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SYNC_MY_SCHEDULE.name())) {
                setLoadingProgressBarVisible(true);
                getMyScheduleFromWebservice();
            } else if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name())) {
                // The factory callback hides the progress bar and notifies observers.
                // SCHEDULE_AND_MEETING instead goes on to the schedule web service before doing
                // so.
                QuickMeetingFactory.defaultFactory(this, getQuickMeetingFactoryCallback(false), User.getUserAttendeeId()).retrieveMeetings();
                setLoadingProgressBarVisible(true);
            } else if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SCHEDULE_AND_MEETING.name())) {
                setLoadingProgressBarVisible(true);
                QuickMeetingFactory.defaultFactory(this, getQuickMeetingFactoryCallback(true), User.getUserAttendeeId()).retrieveMeetings();
            }
        }
    }
    
    
    protected void getMyScheduleFromWebservice(){
        // Also called from the meeting callback, so the progress bar is shown again here even when
        // it is already visible.
        setLoadingProgressBarVisible(true);
        JSONRPCWebService ws = new JSONRPCWebService(getMyScheduleWebserviceCallback());
        MySchedulesModule.getMySchedules(ws);
    }
    
    private WebServiceCallback getMyScheduleWebserviceCallback() {
        return new WebServiceCallback() {
            
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle paramsVerify) {
                // Success and failure are handled the same way: the progress bar is hidden and
                // observers are notified, so fragments reload whatever data they already have.
                setLoadingProgressBarVisible(false);
                notifyObservers();
            }

            @Override
            public void webServiceFail(String errorCode, Bundle paramsVerify) {
                setLoadingProgressBarVisible(false);
                notifyObservers();
            }
            
        };
    }
    
    /**
     * When true and the schedule is kept on the server, the schedule request is chained after the
     * meetings have been retrieved, whether that retrieval succeeded or failed. This gives at most
     * one schedule request per update.
     */
    protected QuickMeetingFactory.QuickMeetingFactoryCallback getQuickMeetingFactoryCallback(final boolean shouldPerformMyScheduleUpdateAfter) {
        return new QuickMeetingFactory.QuickMeetingFactoryCallback() {
            
            @Override
            public void failedRetrievingMeetings(String error) {
                performMyScheduleUpdateIfNecessary();
            }
            
            @Override
            public void finishedRetrievingMeetings(ArrayList<Meeting> listOfMeetings) {
                performMyScheduleUpdateIfNecessary();
            }
            
            private void performMyScheduleUpdateIfNecessary() {
                if(shouldPerformMyScheduleUpdateAfter && MySchedule.isMyScheduleDownloadNeeded()) {
                    // updating my schedule- make the request
                    getMyScheduleFromWebservice();
                } else {
                    // we're already where we want to be- stop looking busy
                    setLoadingProgressBarVisible(false);
                    notifyObservers();
                }
            }
            
        };
    }
    
    /***
	 * 
	 * Show the progressBar in place of the center button, or the other way round
	 * 
	 * @param flag
	 */
	@Override
	public void setLoadingProgressBarVisible(final boolean flag){
		// Web service and factory callbacks may run off the UI thread, so the view changes are
		// posted to it.
		this.runOnUiThread(new Runnable(){
			public void run(){
				if(flag){
					loadingProgressBar.setVisibility(View.VISIBLE);
					centerMiddleBarButton.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.GONE);
					centerMiddleBarButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
    /**
     * Supplies the views for the fixed tabs, one per component tab
     * 
     */
    private class FixedTabsAdapter implements TabsAdapter {

        private Activity mContext;

        public FixedTabsAdapter(Activity ctx) {
            mContext = ctx;
        }

        @Override
        public View getView(int position) {
            QMTab qTab = qComponent.tabs.get(position);
            ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
            // A tab titled exactly "Meetings" is shown as "Invites". Every other title is shown as
            // configured.
            if (qTab.title.equals("Meetings")){
            	tab.setText("Invites");
            }
            else
            	tab.setText(qTab.title);
            return tab;
        }

    }

    /*
     * ViewPager adapter serving the hosted fragments
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private QMComponent qComponent;
        
        public MyAdapter(FragmentManager fm, QMComponent qComponent) {
            super(fm);
            this.qComponent = qComponent;
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list built in bindContents, not the qComponent
            // stored here.
            return mListOfFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mListOfFragment.get(position);
        }

    }
    
    @Override
    public void onDestroy(){
        if(mObservable!=null){
            // Observers are cleared before the activity is torn down, so a callback that arrives
            // late notifies no fragment handlers.
            mObservable.removeAllObservers();
        }
        super.onDestroy();
    }



    /***
     * 
     * Register a handler to be notified of events
     * 
     */
    @Override
    public void registerObserver(Object key, Handler handler){
        // mObservable is created in setupActivity, so fragments must register only after onCreate
        // has run it.
        mObservable.registerObserver(key, handler);
    }

    /***
     * 
     * Stop the given key from being notified
     * 
     */
    @Override
    public void unRegisterObserver(final Object key){
        mObservable.unRegisterObserver(key);
    }

    /***
     * 
     * Notice all listeners in the current list that something has happened
     * 
     */
    @Override
    public void notifyObservers(){
        // notify fragment observers of an event:
        mObservable.notifyObservers();
    }

    /***
     * 
     * Notice all listeners in the current list that something has happened and
     * pass the state
     * 
     */
    @Override
    public void notifyObservers(final int state){
        mObservable.notifyObservers(state);
    }

}
