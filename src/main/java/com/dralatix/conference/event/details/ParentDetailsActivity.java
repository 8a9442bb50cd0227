/*
 * Shows one event's details. onCreate builds the Event from the long "ID" extra, setupActivity
 * looks up the views, and bindContents formats the event's fields into them before calling
 * styleViews. findViewById returns null for any id the subclass layout lacks, and those nulls are
 * passed to TextUtility as they are. The description is rendered either as HTML in a WebView or as
 * Html-parsed text in a TextView.
 */
package com.dralatix.conference.event.details;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

/**
 * Details of one event, taken from the "ID" extra (the event's _id): title, date, time, location
 * and description. Subclasses set the layout; views their layout lacks are skipped.
 */
public class ParentDetailsActivity extends QMDetailsActivity {

	private static final String TAG = ParentDetailsActivity.class.getSimpleName();

	protected TextView mTitleTextView;
	protected TextView mDateLabelTextView;
	protected TextView mDateTextView;
	protected TextView mTimeLabelTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationLabelTextView;
	protected TextView mLocationTextView;
	protected TextView mDescriptionTextView;
	protected WebView mDescriptionWebView;
	/** Shown by subclasses in place of an empty description. */
	protected TextView mEmptyTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing "ID" reads as 0.
		long eventId = getIntent().getExtras().getLong("ID");
		mDetailObject = new Event(eventId);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);
		mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
		mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
		mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
		mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
		mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
		mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);
		mDescriptionTextView = (TextView) findViewById(R.id.eventDetailsDescription);
		mDescriptionWebView = (WebView) findViewById(R.id.eventDetailsWebView);
		mEmptyTextView = (TextView) findViewById(R.id.empty);
	}

	/**
	 * Fills the views found by setupActivity and styles them.
	 */
	@Override
	protected void bindContents() {
		// Both times are longs. The date line uses only startTime, while the time line joins the
		// start and end times with " - " in the h:mm a pattern.
		long startTime = mDetailObject.getLong("startTime");
		long endTime = mDetailObject.getLong("endTime");
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatTime(startTime, "EEE, MMM d, yyyy"));
		TextUtility.setText(mTimeTextView, DateTimeExtensions.formatTime(startTime, "h:mm a") + " - "
				+ DateTimeExtensions.formatTime(endTime, "h:mm a"));
		// The cast holds because onCreate here always assigns an Event to mDetailObject.
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue((Event) mDetailObject));

		// The description goes to the layout's web view when it has one, else to its text view.
		String description = mDetailObject.getString("description");
		if (mDescriptionWebView != null) {
			TextUtility.setTextInWebView(mDescriptionWebView, description, Globals.STYLE.SECONDARY_RGB_COLOR);
		} else {
			TextUtility.setText(mDescriptionTextView, Html.fromHtml(description));
		}
		// The empty-text view is filled on every bind, whether or not the event has a description.
		TextUtility.setText(mEmptyTextView, getString(R.string.eventNoDescription));
		// Styling runs after the text is set, so every bind ends with the views styled.
		styleViews();
	}

	@Override
	protected void styleViews() {
		float textSize = QMDefaultStyleSheet.getDefaultTextSize();
		int secondaryColor = QMDefaultStyleSheet.getSecondaryColor();
		// The title is two points larger than the default size, bold, and in the primary colour.
		// For example, a default of 14 gives 16.
		TextUtility.setTextStyle(mTitleTextView, textSize + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mDateLabelTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mDateTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mTimeLabelTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mTimeTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mLocationLabelTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mLocationTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mDescriptionTextView, textSize, secondaryColor, Typeface.NORMAL);
		TextUtility.setTextStyle(mEmptyTextView, textSize, secondaryColor, Typeface.NORMAL);
		if (mDescriptionWebView != null) {
			// Transparent so the screen background shows behind the description.
			mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The event's object id is the only analytics parameter.
	 */
	@Override
	public String[] getAnalyticsParams() {
		return new String[] { mDetailObject.getObjectId() };
	}
}
