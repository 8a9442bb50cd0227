/*
 * Shows SurveySession objects in a list with headers. getHeaderId puts sessions without an eventId
 * under header 0 and event-linked ones under header 1, with header text from
 * SurveySession.getSurveyHeaderType. Each row shows the survey title; event sessions also show the
 * event title and a date and time line. Completed sessions get a gray background and a check,
 * others the default selector and an arrow. getItemId returns the session id for rows and 0 for
 * headers.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyHeaderRowAdapter extends
		QMHeaderRowArrayAdapter<Object> {

	private String TAG = SurveyHeaderRowAdapter.class.getSimpleName();

	/**
	 * Overwritten on each bindViews call, so they only refer to the last row bound.
	 */
	private TextView mHeaderTextView;
	private TextView mTimeTextView;
	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private ImageView mRowCompleteInd;

	public SurveyHeaderRowAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class<? extends ActiveRecord> className, ListView lv){
	   super(context, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public long getItemId(int index) {
		try {
			// Rows cast to SurveySession; header positions only log.
			if (!isHeader(index)) {
				SurveySession ss = (SurveySession) super.getItem(index);
				return ss.getId();
			} else {
				Log.d(TAG, "Header should not be clickable");
			}
		}
		catch(SecurityException se) {
			Log.d(TAG, se.getMessage());
		}
		catch (IllegalArgumentException iae) {
			Log.d(TAG, iae.getMessage());
		}
		// Headers and caught exceptions both yield id 0.
		return 0;
	}
	
	@Override
	protected void bindViews(View view, int position) {
		Object obj = qList.get(position);
		// Every list item must be a SurveySession, or this cast throws.
		SurveySession info = (SurveySession)obj;

			mTimeTextView = (TextView) view.findViewById(R.id.surveyRowTime);
			mTitleTextView = (TextView) view.findViewById(R.id.surveyRowTitle);
			mLocationTextView = (TextView) view.findViewById(R.id.surveyRowLocation);
			mRowCompleteInd = (ImageView)view.findViewById(R.id.surveyRowCompleteInd);
			

			// Set the Text Color for this Row
			TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
			TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
			TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());

			// Setup the Default Text Size and Font Style
			mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Titles are two size units larger than the default text.
			TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);

			mTimeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			TextUtility.setTextSize(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize());

			mLocationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			TextUtility.setTextSize(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize());

			
			// Visibility is reset because a recycled view may have had these hidden by a general
			// session.
			mTimeTextView.setVisibility(View.VISIBLE);
			mTitleTextView.setVisibility(View.VISIBLE);
			mLocationTextView.setVisibility(View.VISIBLE);
			
			// Set the Text for this Row
			Survey s = new Survey(info.getString("surveyId"));
			// A missing survey is only logged; the row's text and indicator are left as they were.
			if (!s.exists()){
				Log.e(TAG, "Survey doesn't exist with Id " + info.getString("surveyId"));
			}
			else{
						
				// General sessions show only the survey title.
				if(!info.isEventSurveySession()) {
					TextUtility.setText(mTitleTextView, s.getString("title"));
					mTimeTextView.setVisibility(View.GONE);
					mLocationTextView.setVisibility(View.GONE);
				}
				else {
					Event event = new Event(info.getString("eventId"));
					String eventDate = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
					String startTime = DateTimeExtensions.formatTime(event.getLong("startTime"));
					String endTime = DateTimeExtensions.formatTime(event.getLong("endTime"));
					String title = event.getString("title");
					// With a date D, start S and end E, the line reads "D S, E"; with no date it
					// is blanked.
					if(!eventDate.equals("")) {
						TextUtility.setText(mLocationTextView, eventDate+" "+startTime+", "+endTime);
					}
					else {
						TextUtility.setText(mLocationTextView, "");
					}
					
					TextUtility.setText(mTitleTextView, s.getString("title"));
					// The time view holds the event title, while the survey title goes in the
					// title view.
					TextUtility.setText(mTimeTextView, title);
					event.invalidate();
				}
				
				
				// The indicator's existing layout params get a rule added, not replaced.
				RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams)mRowCompleteInd.getLayoutParams();
				// Completed rows are told apart by the gray background and check image.
				if (info.isCompleted("")){
						tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						
						//This is to differentiate completed surveys from incomplete surveys
						view.setBackgroundColor(Color.LTGRAY);
						
						mRowCompleteInd.setLayoutParams(tlp);
						mRowCompleteInd.setVisibility(View.VISIBLE);
						mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
				}else{
					tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
					
					//This is the default state
					view.setBackgroundResource(R.drawable.list_row_selector);
					mRowCompleteInd.setLayoutParams(tlp);
					mRowCompleteInd.setVisibility(View.VISIBLE);
					mRowCompleteInd.setImageResource(R.drawable.image_arrow);
				}
			}
	}

	@Override
	protected String getHeaderViewText(int position) {
		// The header text depends on both the survey id and the event id of the session at this
		// position.
		SurveySession qSurveySession = ((SurveySession)qList.get(position));
		String eventId = qSurveySession.getString("eventId");
		String surveyId = qSurveySession.getString("surveyId");
		return SurveySession.getSurveyHeaderType(surveyId, eventId);
	}

	@Override
	public long getHeaderId(int position) {
		
		// Get the eventId at this position
		SurveySession qSurveySession = ((SurveySession)qList.get(position));
		String eventId = qSurveySession.getString("eventId");
		// A blank or whitespace-only eventId counts as general: "  " gives 0, while any other
		// non-blank value gives 1.
		if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventId.trim())) {
			// if the eventId row value is empty we'll assume that this survey
			// is general and should have a header/off ID of 0
			return 0;
		}
		// All event-linked sessions share header id 1 and so fall under one header.
		return 1;
	}

}
