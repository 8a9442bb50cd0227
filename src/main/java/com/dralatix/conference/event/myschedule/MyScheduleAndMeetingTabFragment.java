/*
 * Switches a content area between a My Schedule list and a meeting list with two tab buttons in
 * its own layout. mTabState records the current tab, so pressing the active tab again does
 * nothing. Nothing is loaded until gotoMySchedule or gotoMyMeeting runs.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragment;

/**
 * @deprecated
 *
 */
@Deprecated
public class MyScheduleAndMeetingTabFragment extends QMFragment {

	/** Member Variables **/
	private static final int MY_SCHEDULE_STATE = 1;
	private static final int MY_MEETING_STATE = 2;
	/**
	 * Starts at 0, which matches neither state constant, so the first press of either tab always
	 * loads a list.
	 */
	private int mTabState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_tab, container, false);

		Button addQuickMeetingBtn = (Button) view.findViewById(R.id.rightMiddleBarButton);
		addQuickMeetingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		});

		Button myScheduleViewTab = (Button) view.findViewById(R.id.myScheduleTab);
		Button myInvitationsViewTab = (Button) view.findViewById(R.id.invitationsTab);

		myScheduleViewTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoMySchedule();
			}
		});
		myInvitationsViewTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoMyMeeting();
			}
		});

		return view;
	}

	/**
	 * Go to the My Schedule List View (Tab)
	 */
	public void gotoMySchedule() {
		if (mTabState != MY_SCHEDULE_STATE) {
			mTabState = MY_SCHEDULE_STATE;
			FragmentManager fm = getFragmentManager();
			// getFragmentManager returns null while the fragment is detached. The state has
			// already been updated by then, so a later call for the same tab is skipped.
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				// replace removes whatever fragment is in fragment_content, so only one list is
				// shown at a time.
				ft.replace(R.id.fragment_content, new MyScheduleListFragment());
				ft.commit();
			}
		}
	}
	/**
	 * Go to the Meeting List View (Tab)
	 */
	public void gotoMyMeeting() {
		if (mTabState != MY_MEETING_STATE) {
			mTabState = MY_MEETING_STATE;
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_content, new MyMeetingListFragment());
				ft.commit();
			}
		}
	}

	@Override
	protected void styleViews() {

	}

}
