/*
 * Hosts a two-page swipeable screen of schedule and invite fragments under a fixed tab strip, and
 * syncs schedule and quick-meeting data with the server whenever it starts or the center bar
 * button is pressed. onCreate runs setupActivity before bindContents, so the pager, the tab view
 * and the observable exist before the pages are built. The listing type read from the component
 * arguments chooses the sync path: quick meetings only, My Schedule only, or quick meetings
 * followed by My Schedule. Each path ends by hiding the progress bar and notifying the observers.
 * Observers register through the ObservableSubject methods, which all delegate to one
 * ObserverableSubjectImpl.
 */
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

public class MyScheduleAndMeetingPagerActivity2 extends QMFragmentActivity implements ObservableSubject {

	private boolean done = false;
	protected ViewPager mViewPager;
	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;
	protected MyAdapter mPagerAdapter;

	/**
	 * Pages in pager order, filled once in bindContents and read directly by MyAdapter: index 0 is
	 * the MyScheduleAndMeetings page and index 1 is the MeetingAnnouncements page.
	 */
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
	protected ObserverableSubjectImpl mObservable;
	/**
	 * Holds a TYPE_LISTING name. It stays NONE when the argument is missing or is not a valid
	 * constant, and NONE matches no branch in performMyScheduleUpdate, so then no sync is done.
	 */
	private String mTypeMySchedule = MySchedule.TYPE_LISTING.NONE.name();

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
		// Runs on every start, not only the first, so coming back to this screen also starts a
		// sync.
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
			// valueOf throws for a null or unknown name, and the catch keeps the NONE default
			// instead of failing the activity. For example, "SYNC_MY_SCHEDULE" gives that
			// constant, while a null argument leaves NONE.
			MySchedule.TYPE_LISTING listingType = MySchedule.TYPE_LISTING.valueOf(typeMyScheduleString);
			mTypeMySchedule = listingType.name();

		} catch (Exception ex) {

		}
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

		Bundle bundleMyScheduleAndMeeting = new Bundle();
		MyScheduleAndMeetingsFragment3 myScheduleAndMeetingFragment = MyScheduleAndMeetingsFragment3.newInstance(this, bundleMyScheduleAndMeeting, true, false, "MyScheduleAndMeetings");
		Bundle bundleMeetingAnnouncements = new Bundle();
		MyScheduleAndMeetingsFragment4 meetingInviteFragment = MyScheduleAndMeetingsFragment4.newInstance(this, bundleMeetingAnnouncements, false, true, "MeetingAnnouncements");

		mListOfFragment.add(myScheduleAndMeetingFragment);
		mListOfFragment.add(meetingInviteFragment);

		mPagerAdapter = new MyAdapter(getSupportFragmentManager(), qComponent);
		mViewPager.setAdapter(mPagerAdapter);

		// Tab views are labelled from qComponent.tabs by position, so that list needs an entry for
		// each page.
		mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);

		// The tab strip is hidden only when there is a single page. With the two pages added
		// above, it stays visible.
		if (mPagerAdapter.getCount() <= 1) {
			TextUtility.setTextVisibility(mFixedTabs, View.GONE);
		}
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		launchDetailsActivity(null, "QuickMeetingNew");
	}

	/**
	 * SETUP DATA REFRESH
	 */
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		// Manual refresh. While a sync shows the progress bar this button is hidden, so it cannot
		// be pressed again until the sync ends.
		performUpdate();
	}

	private void performUpdate() {
		performMyScheduleUpdate();
	}

	@Override
	public void refresh() {
		// do not need it here because the fragments will handle themselves
	}

	/**
	 * On update, syncs the quick meetings and/or My Schedule with the web service,
	 * depending on the listing type of this component
	 */
	public void performMyScheduleUpdate() {
		// When offline, nothing is shown or requested and the observers are not notified.
		if (ActivityUtility.isOnlineForAction(this)) {
			if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SYNC_MY_SCHEDULE.name())) {
				setLoadingProgressBarVisible(true);

				getMyScheduleFromWebservice();
			} else if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name())) {
				// 1.) Need to update the quick meetings from the server
				QuickMeetingFactory.defaultFactory(this, getQuickMeetingFactoryCallback(false), User.getUserAttendeeId()).retrieveMeetings();
				setLoadingProgressBarVisible(true);

			} else if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SCHEDULE_AND_MEETING.name())) {
				// 0.) Show Loading Screen
				// 1.) Need to update the quick meetings from the server
				// 2.) Get the mySchedule
				// 3.) set the loading progress invisible
				setLoadingProgressBarVisible(true);
				// Passing true makes the callback chain into getMyScheduleFromWebservice, so the
				// progress bar stays up until the My Schedule call returns.
				QuickMeetingFactory.defaultFactory(this, getQuickMeetingFactoryCallback(true), User.getUserAttendeeId()).retrieveMeetings();
			}

		}
	}

	/**
	 * My Schedule Web Service Methods
	 * -------------------------------------
	 * Calls the my schedule web service to update the my schedule list
	 **/
	protected void getMyScheduleFromWebservice() {
		setLoadingProgressBarVisible(true);
		JSONRPCWebService ws = new JSONRPCWebService(getMyScheduleWebserviceCallback());
		MySchedulesModule.getMySchedules(ws);
	}

	private WebServiceCallback getMyScheduleWebserviceCallback() {

		return new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				// The returned records are not used here; only the completion is signalled to the
				// observers.
				setLoadingProgressBarVisible(false);
				// notify the observers to the update on server
				notifyObservers();

			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				// Failure is signalled exactly like success, so observers cannot tell the two
				// apart from this notification.
				setLoadingProgressBarVisible(false);
				// notify the observers that there was an error and done updating
				notifyObservers();
			}
		};
	}

	/**
	 * Update Quick Meetings and then updates My Schedule after
	 * if shouldPerformMyScheduleUpdateAfter is true
	 * 
	 * @param shouldPerformMyScheduleUpdateAfter
	 */
	protected QuickMeetingFactory.QuickMeetingFactoryCallback getQuickMeetingFactoryCallback(final boolean shouldPerformMyScheduleUpdateAfter) {
		// Success and failure both go to the same helper, so a failed quick-meeting fetch still
		// moves on to My Schedule when chaining was requested.
		return new QuickMeetingFactory.QuickMeetingFactoryCallback() {

			@Override
			public void failedRetrievingMeetings(String errorMessage) {
				performMyScheduleUpdateIfNecessary();
			}

			@Override
			public void finishedRetrievingMeetings(ArrayList<Meeting> meetings) {
				performMyScheduleUpdateIfNecessary();
			}

			private void performMyScheduleUpdateIfNecessary() {
				if (shouldPerformMyScheduleUpdateAfter) {
					getMyScheduleFromWebservice();
				} else {
					setLoadingProgressBarVisible(false);
					// notify the observers that updating is done
					notifyObservers();
				}
			}
		};
	}

	@Override
	public void setLoadingProgressBarVisible(final boolean flag) {
		// runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
		// network callbacks can call this from whatever thread they run on. Showing progress hides
		// the center refresh button, and hiding progress shows it again.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (flag) {
					loadingProgressBar.setVisibility(View.VISIBLE);
					centerMiddleBarButton.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.GONE);
					centerMiddleBarButton.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	@Override
	public void onDestroy() {
		if (mObservable != null) {
			// Drops every registered observer, so the subject keeps no handler references once the
			// activity is destroyed.
			mObservable.removeAllObservers();
		}
		super.onDestroy();
	}

	@Override
	public void registerObserver(Object observer, Handler hand) {
		mObservable.registerObserver(observer, hand);
	}

	@Override
	public void unRegisterObserver(Object observer) {
		mObservable.unRegisterObserver(observer);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void notifyObservers(int what) {
		mObservable.notifyObservers(what);
	}

	/**
	 * FRAGMENT PAGER ADAPTER
	 * 
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		private QMComponent qComponent;

		public MyAdapter(FragmentManager fm, QMComponent qComponent) {
			super(fm);
			this.qComponent = qComponent;
		}

		@Override
		public int getCount() {
			return mListOfFragment.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance. FragmentPagerAdapter asks for an item only when its
			// fragment manager has no fragment for that position yet.
			return mListOfFragment.get(position);
		}
	}

	/**
	 * Fixed Tabs implementation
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

			// A tab titled "Meetings" is shown as "Invites", and any other title is used as is.
			// The title must not be null, or equals throws.
			if (qTab.title.equals("Meetings")) {
				tab.setText("Invites");
			} else {
				tab.setText(qTab.title);
			}

			return tab;
		}
	}
}
