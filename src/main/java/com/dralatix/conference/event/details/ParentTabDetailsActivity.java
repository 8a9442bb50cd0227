/*
 * Shows one event as a tabbed details screen: a header with title, date, time range and location,
 * one tab per configured child activity, and middle bar buttons for Q&A, notes and My Schedule or
 * the device calendar. onCreate loads the Event from the "ID" extra and reads the action-bar mode,
 * which setupActivity, setTabs and onResume then use to wire views, tabs and the right button.
 * Depending on that mode, the right button either toggles a popup holding a schedule button and a
 * calendar button, or acts directly. Every schedule change goes through addRemoveToMySchedule,
 * which either sends a web request and finishes in myScheduleWebserviceCallback, or writes the
 * local MySchedule row at once and flips the buttons. The popup is dismissed on tab change, touch
 * and pause.
 */
package com.dralatix.conference.event.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParentTabDetailsActivity extends QMTabActivity implements TabHost.OnTabChangeListener, View.OnTouchListener {
	
	private static final String TAG = "Event_ParentTabDetailsActivity";
	/**
	 * Built once in onCreate from the "ID" extra and read by the header, the tabs, the schedule
	 * methods and analytics. It is invalidated in onDestroy.
	 */
	protected Event mEvent;
	protected TextView mTitleTextView;
	protected TextView mDateTextView;
	protected TextView mDateLabelTextView;
	protected TextView mTimeTextView;
	protected TextView mTimeLabelTextView;
	protected TextView mLocationTextView;
	protected TextView mLocationLabelTextView;
	
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Button mAddToMyScheduleButton;
	private Button mAddToCalendarButton;
	private PopupWindow mPopWin;
	/**
	 * Holds the name of one Event.TYPE_ACTION_BAR_EVENT constant and is always compared with
	 * equals(...name()). It defaults to NONE and is replaced in onCreate by the component's
	 * "TypeActionBar" argument.
	 */
	private String typeActionBar = Event.TYPE_ACTION_BAR_EVENT.NONE.name();
	/**
	 * Lazily filled by getLandmarksForThisEvent. Null means not yet looked up; an empty list means
	 * the lookup found nothing.
	 */
	private ArrayList<Landmark> mListOfLandmarks;
	/**
	 * Keeps the first landmark seen for each "mapId". It is filled on the first map tap and read
	 * by the map choice dialog.
	 */
	private Map<String, Landmark> mMapOfLandmarksByMapName = new HashMap<String, Landmark>();

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog. Any id not matched there falls
	 * through to the superclass.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;
	
	protected static final int DIALOG_LANDMARK_MAP_CHOICE = 241;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must not be null here. getLong returns 0 when "ID" is absent.
		long _id = getIntent().getExtras().getLong("ID");
		mEvent = new Event(_id);
		// has an extra arguments comming from component Arguments
		this.typeActionBar = qComponent.getArgument("TypeActionBar",Event.TYPE_ACTION_BAR_EVENT.NONE.name());
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTabHost = super.getTabHost();
		mTabWidget = super.getTabWidget();
		mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);
		mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
		mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
		mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
		mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
		mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
		mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);

		// The popup holds the My Schedule and calendar buttons. Its content is inflated without a
		// parent, so WRAP_CONTENT in both directions sizes the window to that content.
		mPopWin = new PopupWindow(this);
		mPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup contentView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.event_details_add_to_calendar_options, null);

		mPopWin.setContentView(contentView);
		mAddToMyScheduleButton = (Button) contentView
				.findViewById(R.id.my_schedule_button);
		mAddToCalendarButton = (Button) contentView
				.findViewById(R.id.calendar_button);
		// A touch on the tab host reaches onTouch, which closes the popup.
		mTabHost.setOnTouchListener(this);
		// The Q&A button follows the event's "allowSessionQA" flag. onResume sets it again each
		// time the screen returns.
		if (mEvent.getBoolean("allowSessionQA")) {
			leftMiddleBarButton.setVisibility(View.VISIBLE);
		} else {
			leftMiddleBarButton.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Gives the title the primary colour, a bold face and two units above the default text size.
	 * Every label and value gets the secondary colour, a normal face and the default size.
	 */
	protected void styleViews() {
		mTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mTimeTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mTimeLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mDateTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mDateLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mLocationLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mLocationTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		
		TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize()+2);
		TextUtility.setTextSize(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mTimeLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mDateTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mDateLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mLocationLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize());
		
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTimeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mTimeLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mDateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mDateLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mLocationLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mLocationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	protected void bindContents() {
		// Start and end are formatted separately with "h:mm a" and joined with " - ", e.g. "9:00
		// AM - 10:30 AM". The date line uses the start time alone.
		String startTimeString = DateTimeExtensions.formatTime(mEvent.getLong("startTime"), "h:mm a");
		String endTimeString = DateTimeExtensions.formatTime(mEvent.getLong("endTime"), "h:mm a");

		TextUtility.setText(mTitleTextView, mEvent.getString("title"));
		TextUtility.setText(mDateTextView,DateTimeExtensions.formatTime(mEvent.getLong("startTime"), "EEE, MMM d, yyyy"));
		TextUtility.setText(mTimeTextView, startTimeString + " - " + endTimeString);
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(mEvent));
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// Nothing is wired when the right button is hidden and My Schedule is unsupported.
		// Otherwise BOTH, or NONE with My Schedule supported, gets the popup toggle.
		// ADD_TO_MY_DEVICE_CALENDAR gets the calendar action directly. ADD_TO_MY_SCHEDULE gets an
		// add or remove icon chosen from the current schedule state. Any other value, including
		// NONE without My Schedule, gets the calendar action.
		if(rightMiddleBarButton.getVisibility() == View.GONE && !MySchedule.isMyScheduleSupportedInApp()){
			//Nothing is done
		}else{
			if (this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.BOTH.name()) || (this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.NONE.name()) && MySchedule.isMyScheduleSupportedInApp())){
				rightMiddleBarButton.setOnClickListener(getAddToCalendarOnClickListener());				
			}else if(this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_DEVICE_CALENDAR.name())){
				rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
			}else if(this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
				if(eventIsInMySchedule()){
					rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
					rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
				}else{
					rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
					rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
				}
			}else{
				rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
			}
		}
		// The notes button is only ever hidden here, never shown again.
		if(!MyNote.isComponentEnabled()){
			centerMiddleBarButton.setVisibility(View.GONE);
		}
		
		if(mEvent.getBoolean("allowSessionQA")){
			leftMiddleBarButton.setVisibility(View.VISIBLE);
		}else{
			leftMiddleBarButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Calling this runs the landmark lookup, so it also fills mListOfLandmarks as a side effect.
	 */
	private boolean hasLandmarksAssociatedWithEvent() {
		ArrayList<Landmark> listOfLandmarks = getLandmarksForThisEvent();
		return !listOfLandmarks.isEmpty();
	}

	/**
	 * The first lookup asks for landmarks linked to this event's objectId on the active map. If it
	 * finds none, it asks for landmarks of events with a similar "location" string, and a blank
	 * location yields an empty list. The result is cached, so later calls return the same list
	 * without querying again.
	 */
	private ArrayList<Landmark> getLandmarksForThisEvent() {
		if(mListOfLandmarks == null){
			Cursor cursor = Landmark.getLandmarkByTableAndId(Database.TABLES_INFO.TABLES.Events.toString(), mEvent.getObjectId(),com.dralatix.quickstart.model.Map.getActiveMap());
			mListOfLandmarks = Landmark.getLandmarks(cursor);

			if (!mListOfLandmarks.isEmpty()) {
				return mListOfLandmarks;
			} else {
				// The first cursor is closed before the variable is reused for the fallback query.
				cursor.close();
				String location = mEvent.getString("location");
				if(!TextUtils.isEmpty(location)){
				cursor = Landmark.getLandmarksOfEventsWithSimilarLocations(location);
				mListOfLandmarks = Landmark.getLandmarks(cursor);
				}else{
					mListOfLandmarks = new ArrayList<Landmark>();
				}
			}
		}
		
		return mListOfLandmarks;
	}

	private View.OnClickListener getMapItButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasLandmarksAssociatedWithEvent fills mListOfLandmarks, so the second test never
				// sees null.
				if (hasLandmarksAssociatedWithEvent() && !mListOfLandmarks.isEmpty()) {

					// popuplate maps if it is empty
					if (mMapOfLandmarksByMapName.isEmpty()) {
						for (Landmark qLandmark : mListOfLandmarks) {
							String mapName = qLandmark.getString("mapId");
							if (!mMapOfLandmarksByMapName.containsKey(mapName)) {
								mMapOfLandmarksByMapName.put(mapName, qLandmark);
							}
						}
					}

					// Launch InteractiveMapDetails with landmark if only one
					// map
					if (mMapOfLandmarksByMapName.size() == 1) {
						// With a single map, the list's first landmark is also the one stored for
						// that map.
						Landmark qLandmark = mListOfLandmarks.get(0);

						Bundle bundle = new Bundle();
						bundle.putLong("ID", qLandmark.getId());
						launchDetailsActivity(bundle, "InteractiveMapDetails");
					} else { // Otherwise, launch Dialog with List of Maps
						showDialog(DIALOG_LANDMARK_MAP_CHOICE);
					}

				}
			}
		};
	}

	/**
	 * Each tap toggles the popup below the right button. When opening, it sets the schedule
	 * button's label and listener from the current schedule state, so the button offers the action
	 * that applies now.
	 */
	private View.OnClickListener getAddToCalendarOnClickListener() {
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					mPopWin.showAsDropDown(rightMiddleBarButton);
					if (eventIsInMySchedule()) {
						setPopupButtonToRemoveFromMySchedule();
					} else {
						setPopupButtonToAddToMySchedule();
					}
					setPopupButtonToAddToCalendar();

				}
			}
		};
		return onClick;
	}

	@Override
	protected void setTabs() {
		// Speaker, document and survey cursors are counted after the loop to decide whether the
		// first tab is hidden.
		int size = qComponent.tabs.size();
		Cursor speakerCursor = Speaker.getSpeakersByEventId(mEvent.getString("eventId"));
		Cursor docCursor = Document.getDocumentsByEventId(mEvent.getString("eventId"));
		Cursor surveyCursor = SurveySession.getSurveyEventLinksByEventId(mEvent.getString("eventId"));
		
		for (int i = 0; i < size; i++) {	
			QMTab aTab = qComponent.tabs.get(i);
			// A title containing "Speakers" becomes exactly "Speakers". Titles containing
			// "Documents" or "Surveys" take the names saved in shared preferences, falling back to
			// those words.
			if (qComponent.tabs.get(i).title.contains("Speakers")) {
				aTab.title = "Speakers";
			}
			if (qComponent.tabs.get(i).title.contains("Documents")) {
				aTab.title = QMSharedPreferenceUtility.getStringSharedPreferences(this, "documentComponentTitle", "Documents");
			}
			if (qComponent.tabs.get(i).title.contains("Surveys")) {
				aTab.title = QMSharedPreferenceUtility.getStringSharedPreferences(this, "surveyComponentTitle", "Surveys");
			}
			// Tags run "tag0", "tag1", and so on. getAnalyticsParams uses the current tag to find
			// the hosted child activity.
			TabHost.TabSpec aSpec = mTabHost.newTabSpec("tag" + i);			
			// getIdentifier returns 0 for an unknown icon name. The catch falls back to an
			// indicator with no icon.
			int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());
			try {
				aSpec.setIndicator(buildIndicator(aTab.title, drawable));
			} catch (Resources.NotFoundException e) {
				aSpec.setIndicator(buildIndicator(aTab.title, 0));
			}
			Class<?> classToLoad;
			try {
				// The tab argument must be a fully qualified activity class name. A class that
				// cannot be found is logged and its tab is not added, leaving the widget with
				// fewer children than qComponent.tabs.
				classToLoad = Class.forName(aTab.argument.trim());
				Intent intent = new Intent(this, classToLoad);
				Bundle b = new Bundle();
				b.putInt("component_index", getComponentIndex());
				// A details screen has no component index; its detail key gives the tab its component.
				b.putString("detail_key", qComponent.type);
				b.putLong("ID", mEvent.getLong("_id"));
				intent.putExtras(b);
				aSpec.setContent(intent);
				mTabHost.addTab(aSpec);
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFoundException - " + aTab.argument + "Failed to load class from xml");
			}
		}
		// When the event has no speakers, documents or survey links, the first tab's indicator is
		// hidden. hideTab may then hide more.
		if((speakerCursor.getCount()==0) &&
				(docCursor.getCount()==0) &&
				(surveyCursor.getCount()==0)){
			mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		}
		// The listener is attached only after every tab has been added.
		mTabHost.setOnTabChangedListener(this);
	
		hideTab();
	}
	
	/**
	 * Hides each tab whose model has no rows for this event. Tab i in qComponent.tabs is matched
	 * to child i of the tab widget, so the two must stay in the same order. The model class name
	 * comes from the tab's argument. For example,
	 * "com.dralatix.conference.speakers.SpeakersListing" loses its prefix to give
	 * "speakers.SpeakersListing", is cut at the first dot to give "speakers", and is capitalised
	 * to "Speakers".
	 */
	protected void hideTab(){
		String eventId = mEvent.getString("eventId");
		int size = qComponent.tabs.size();
		for (int i = 0; i < size; i++) {
			QMTab aTab = qComponent.tabs.get(i);
			String mClass = aTab.argument.trim().replace("com.dralatix.conference.", "");
			// Cuts at the first '.' found after the first character. A name with no dot is kept
			// whole.
			for (int j = 1; j < mClass.length(); j++) {
		        if( mClass.subSequence(j-1,j).equals(".") ){
		        	mClass = mClass.substring(0, j-1);
		        	break;
		        }
		    }
			// Capitalises the first letter and lower-cases the rest, so "surveys" becomes
			// "Surveys". That mapping works only when the package segment matches a model class
			// name.
			mClass = mClass.substring(0,1).toUpperCase()+mClass.substring(1,mClass.length()).toLowerCase();
			// The survey tab's model class is SurveySession rather than Survey.
			if(mClass.equals("Survey")){
				mClass = "SurveySession";
			}
			try {
	            String className = "com.dralatix.quickstart.model."+mClass; 
	            // The model class needs a public no-argument constructor and a public
	            // getFragmentContent(String) that returns a Cursor. Any reflection or query
	            // failure is printed and leaves the tab visible.
	            Object mObject = Class.forName(className).getConstructor().newInstance();
	            Method method = mObject.getClass().getMethod("getFragmentContent", String.class);
	            Cursor mCursor = (Cursor)method.invoke(mObject, eventId);
				if( (mCursor == null) || (mCursor.getCount() == 0)){
					mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
				}
				mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();			
			}
			
		}
	}

	/**
	 * Reports analytics for the newly selected tab, then closes the popup so it does not linger
	 * over the new content.
	 */
	@Override
	public void onTabChanged(String tabId) { 
		reportEventAnalytics();
		dismissPopupWindow();
	}

	/**
	 * The calendar button's action does not depend on schedule state, so only its listener is set.
	 */
	protected void setPopupButtonToAddToCalendar() {
		mAddToCalendarButton.setOnClickListener(addToCalendarOnClickListener);
	}

	/**
	 * Puts the popup's schedule button into the add state, and in ADD_TO_MY_SCHEDULE mode the
	 * right bar button as well. It also ends any loading state by hiding the progress bar and
	 * showing the right button again, which is how a web round trip is closed.
	 */
	protected void setPopupButtonToAddToMySchedule() {
		mAddToMyScheduleButton.setOnClickListener(addToMyScheduleOnClickListener);
		mAddToMyScheduleButton.setText("Add to My Schedule");
		if(this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
			rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
		}
		loadingProgressBar.setVisibility(View.GONE);
		rightMiddleBarButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of setPopupButtonToAddToMySchedule for the remove state. It also restores the right
	 * button and hides the progress bar.
	 */
	protected void setPopupButtonToRemoveFromMySchedule() {
		mAddToMyScheduleButton.setOnClickListener(removeFromMyScheduleOnClickListener);
		mAddToMyScheduleButton.setText("Remove from My Schedule");
		if(this.typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
			rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
		}
		loadingProgressBar.setVisibility(View.GONE);
		rightMiddleBarButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs after the server accepted a request and replays that change locally. If the event is
	 * still in the local schedule, the request was a removal, so the local row is inactivated
	 * (only when it is user-added) and the buttons switch to add. Otherwise a local row is created
	 * and the buttons switch to remove. Button changes are posted with runOnUiThread so they run
	 * on the main thread whatever thread delivers the callback.
	 */
	protected WebServiceCallback myScheduleWebserviceCallback = new WebServiceCallback() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> lists,
				Bundle bundle) {
				if (eventIsInMySchedule()){
					if (myScheduleIsRemovable()){
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							setPopupButtonToAddToMySchedule();
						}
					});
					// The local write runs on the callback's thread, after the button change has
					// been posted.
					removeFromMySchedule();
					}
				}else{
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							setPopupButtonToRemoveFromMySchedule();
						}
					});
					addToMySchedule();
				}
		}
		@Override
		public void webServiceFail(String errorMessage, Bundle bundle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing changed locally, so the buttons go back to the action that failed.
					if (eventIsInMySchedule()){ 
						setPopupButtonToRemoveFromMySchedule();
					}else{
						setPopupButtonToAddToMySchedule();
						Toast.makeText(ParentTabDetailsActivity.this,"Failed to add event to My Schedule",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * The current local state decides between add and remove. In CMS mode the device must be
	 * online. The request is sent, and the right button is swapped for the progress bar until the
	 * callback restores it; offline, only a message is shown. In local mode the change happens at
	 * once, but a row with userAdded false cannot be removed.
	 */
	private void addRemoveToMySchedule() {		
		if (MySchedule.isMyScheduleViaCMS()) {
			if (Globals.isOnline(this)) {
				WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
				if (eventIsInMySchedule()) {
					MySchedulesModule.removeFromMySchedule(ws, mEvent.getObjectId());
				} else {
					MySchedulesModule.addToMySchedule(ws, mEvent.getObjectId());
				}
				loadingProgressBar.setVisibility(View.VISIBLE);
				rightMiddleBarButton.setVisibility(View.GONE);
				ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this,"Synchronizing...");
			} else {
				// The message always ends in " add to My Agenda", whether the pending action was
				// an add or a removal.
				ActivityUtility.showShortToastMessage(this, getResources().getString(R.string.missing_required_internet_prefix) + " add to My Agenda");
			}
		} else {
			if (eventIsInMySchedule()) {
				if(!myScheduleIsRemovable()){
					ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this,"This item was added by the event organizer. You do not have permission to delete this item.");
				}else{
					removeFromMySchedule();
					setPopupButtonToAddToMySchedule();
					ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this, getResources().getString(R.string.eventRemovedToMySchedule));
				}
			} else {
				addToMySchedule();
				setPopupButtonToRemoveFromMySchedule();
				ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this, getResources().getString(R.string.eventAddedToMySchedule));
			}
		}
	}
	
	/**
	 * Creates and saves the schedule row for this event and the current attendee, then reports the
	 * "MyScheduleAdd" analytics event. Any exception is swallowed, so callers still flip the
	 * buttons and show the success message.
	 */
	protected void addToMySchedule() {
		try {
			MySchedule ms = new MySchedule().create(mEvent, User.getUserAttendeeId());
			ms.save();
			reportAnalytics("MyScheduleAdd", mEvent.getObjectId());
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the row by eventId and attendee id and calls inactivate on it, then reports
	 * "MyScheduleDelete". A failure is shown as a debug message and logged instead of thrown.
	 */
	protected void removeFromMySchedule() {
		try {
			MySchedule ms = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
			ms.inactivate();
			reportAnalytics("MyScheduleDelete", mEvent.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			Log.e("Failed to add to MySchedule: ", e.getMessage());
		}
	}

	/**
	 * True only when an active schedule row for this event and attendee has a non-empty objectId.
	 * Any exception counts as not scheduled.
	 */
	protected boolean eventIsInMySchedule() {
		boolean result = false;
		MySchedule mMySchedule;
		try {
			mMySchedule = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
			String eventId = mMySchedule.getString("objectId");
			mMySchedule.invalidate();
			// TextUtils.isEmpty treats null and "" alike, so a row with either value counts as not
			// scheduled.
			if (!TextUtils.isEmpty(eventId)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the row's "userAdded" flag. An exception also yields false, so organizer-added rows
	 * and failed lookups both count as not removable.
	 */
	protected boolean myScheduleIsRemovable() {
		boolean result = false;
		MySchedule mMySchedule;
		try {
			mMySchedule = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
			boolean isRemovable = mMySchedule.getBoolean("userAdded");
			mMySchedule.invalidate();
			result = isRemovable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The login check runs first and shows its own dialog when it fails. After that,
	 * ADD_TO_MY_SCHEDULE mode asks for confirmation, while other modes act at once. The popup is
	 * closed in both cases.
	 */
	protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isLoginRequiredForMySchedule()) {
				if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
					showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
				}else{
					addRemoveToMySchedule();
				}
				dismissPopupWindow();
			}
		}//close onClick
	};//close addToMyScheduleOnClickListener
	
	protected View.OnClickListener addToCalendarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The calendar entry gets the event title, an empty description, the start and end
			// times, and the raw "location" string.
			ActivityUtility.createCalendarEventOnDevice(ParentTabDetailsActivity.this, mEvent.getString("title"), "", mEvent.getLong("startTime"), mEvent.getLong("endTime"), mEvent.getString("location"));
			//dismiss window
			mPopWin.dismiss();
		}
	};
	
	protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A row that cannot be removed makes this tap do nothing: no message is shown and the
			// popup stays open.
			if (!isLoginRequiredForMySchedule() && myScheduleIsRemovable()) {
				if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
					showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
				}else{
					addRemoveToMySchedule();
				}
				//dismiss window
				dismissPopupWindow();
			}
		}//close onClick
	};//close removeFromMyScheduleOnClickListener
	
	/**
	 * This check has a side effect: when it returns true it has already shown the login dialog. It
	 * returns true only if My Schedule is stored via CMS or locally, the user is logged out, and
	 * LOGIN_TYPE_2 is not none. With a local schedule, a logged-out user and login type none, it
	 * returns false and the action proceeds.
	 */
	protected boolean isLoginRequiredForMySchedule() {
		boolean result = false;
		if ((MySchedule.isMyScheduleViaCMS() || MySchedule.isMyScheduleLocal()) && !User.getUserLoggedIn() && !Globals.APPLICATION.LOGIN_TYPE_2.equals(NestedEvent.LOGIN_TYPE.none)) {
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			result = true;
		}
		return result;
	}
	
	/**
	 * Activity.showDialog calls this once per id and then reuses the dialog it built. The map
	 * chooser therefore keeps the map names present when it was first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ADD_TO_MY_SCHEDULE:
			result = (new AlertDialog.Builder(this)).setMessage(TextUtility.getTextFromResource(this, R.string.MySchedule_addToMyScheduleMessage)).setCancelable(false).setTitle("Add to Schedule")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							// In ADD_TO_MY_SCHEDULE mode the right button switches to remove
							// before the change is made, so it matches the state the change leads
							// to.
							if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
								rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
								rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
							}
							addRemoveToMySchedule();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_REMOVE_FROM_MY_SCHEDULE:
			result = (new AlertDialog.Builder(this)).setMessage(TextUtility.getTextFromResource(this, R.string.MySchedule_RemoveFromMyScheduleMessage)).setCancelable(false).setTitle("Remove from Schedule")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							// Mirror of the add dialog: the right button switches to add before
							// the removal runs.
							if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
								rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
								rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
							}
							addRemoveToMySchedule();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
			
		case DIALOG_LOGIN_ALERT_SCHEDULE:
			result = (new AlertDialog.Builder(this)).setMessage("You must be logged in to use My Schedule. Would you like to login now?").setCancelable(false).setTitle("Login Required")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							// Request code 10914 is matched in onActivityResult, and all three
							// login prompts share it.
							launchDetailsActivityForResult(ParentTabDetailsActivity.this,bundle,"LoginDetails",10914);
						}
					}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_LOGIN_ALERT_MY_NOTE:
			result = (new AlertDialog.Builder(this)).setMessage("You must be logged in to use My Note. Would you like to login now?").setCancelable(false).setTitle("Login Required")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							launchDetailsActivityForResult(ParentTabDetailsActivity.this,bundle,"LoginDetails",10914);
						}
					}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_LOGIN_ALERT_Q_AND_A:
			result = (new AlertDialog.Builder(this)).setMessage("You must be logged in to use Q&A. Would you like to login now?").setCancelable(false).setTitle("Login Required")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							launchDetailsActivityForResult(ParentTabDetailsActivity.this,bundle,"LoginDetails",10914);
						}
					}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_LANDMARK_MAP_CHOICE:
			// Map names are sorted, and which indexes the sorted array. Keys {"B", "A"} give ["A",
			// "B"], so which = 1 opens the landmark stored under "B".
			ArrayList<String> listOfMapNames = new ArrayList<String>(mMapOfLandmarksByMapName.keySet());
			Collections.sort(listOfMapNames);
			final String[] mapNames= listOfMapNames.toArray(new String[listOfMapNames.size()]);
			result = new AlertDialog.Builder(this)
			.setTitle("Select Map")
			.setSingleChoiceItems(mapNames, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        // The 'which' argument contains the index position
			        // of the selected item
			    	String mapNameChosen = mapNames[which];
			    	Landmark qLandmark = mMapOfLandmarksByMapName.get(mapNameChosen);
					Bundle bundle = new Bundle();
					bundle.putLong("ID", qLandmark.getId());
					launchDetailsActivity(bundle, "InteractiveMapDetails");
			    }
			}).create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login from any of the three prompts re-runs the right button handler, which
		// refreshes the schedule buttons.
		if(requestCode == 10914 && resultCode == Activity.RESULT_OK){
			onRightMiddleBarButtonClick(this, "");
		}
	}
	
	/**
	 * Returns an empty array before the event is loaded. It returns [objectId] when no child
	 * activity is found or the child throws. Otherwise it returns [objectId, the child's first
	 * parameter or ""].
	 */
	@Override
	protected String[] getAnalyticsParams() {
		String[] result;
		if (mEvent == null) {
			result = new String[] {};
		} else {
			String selectedTabTag = mTabHost.getCurrentTabTag();
			QMActivity currentTab = (QMActivity) getLocalActivityManager().getActivity(selectedTabTag);
			if (currentTab != null) {
				String tabAnalytics = "";
				try{
					String[] tabParams = currentTab.getAnalyticsParams();
					if(tabParams != null && tabParams.length > 0){
						tabAnalytics = tabParams[0];
					}
				}catch(Exception e){
					return new String[] {mEvent.getObjectId()};
				}
				result = new String[] {mEvent.getObjectId(), tabAnalytics};
			} else {
				result = new String[] {mEvent.getObjectId()};
			}
		}
		return result;
	}
	
	/**
	 * Invalidates the event and each cached landmark. A null landmark list means no lookup ever
	 * ran.
	 */
	@Override
	protected void onDestroy() {
		mEvent.invalidate();
		super.onDestroy();
		if(mListOfLandmarks != null){
		for(Landmark landmark : mListOfLandmarks){
			landmark.invalidate();
		}
		}
	}
	
	/**
	 * Refreshes the buttons from the stored state. Not scheduled gives the add state, scheduled
	 * and removable gives the remove state, and scheduled but not removable leaves the buttons as
	 * they are.
	 */
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		if(!eventIsInMySchedule()){
		          setPopupButtonToAddToMySchedule();
          }else{
        	  if (myScheduleIsRemovable()){
              setPopupButtonToRemoveFromMySchedule();
        	  }
          }
	}

	/**
	 * Notes open for a logged-in user, or when LOGIN_TYPE_2 is none. The row id is read as a
	 * string and parsed, so a non-numeric "_id" throws NumberFormatException.
	 */
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		String stringSharedPreferences = QMSharedPreferenceUtility.getStringSharedPreferences(this,
		 				"noteComponentTitle", "My Notes");
		if(User.getUserLoggedIn() || Globals.APPLICATION.LOGIN_TYPE_2.equals(NestedEvent.LOGIN_TYPE.none)){
			Bundle b = new Bundle();
			b.putLong("ID", Long.parseLong(mEvent.getString("_id")));
			b.putString("activity_title", stringSharedPreferences);
			b.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
			launchDetailsActivity(b, "MyNotesListing");
		}else{
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}

	/**
	 * Unlike notes, Q&A always requires a logged-in user, whatever the login type.
	 */
	@Override
	public void onLeftMiddleBarButtonClick(Context c, String title) {
		if(User.getUserLoggedIn()){
			Bundle bundle = new Bundle();
			bundle.putLong("ID", Long.parseLong(mEvent.getString("_id")));
			launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
		}else{
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}

	/**
	 * Works before the popup has been created, and when it is already closed.
	 */
	private void dismissPopupWindow() {
		if (mPopWin != null) {
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismissPopupWindow();
		// Returning false leaves the touch unconsumed, so the tab host still handles it.
		return false;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Closes the popup so it does not stay open while the activity is not in the foreground.
	    dismissPopupWindow();
	}
	
}
