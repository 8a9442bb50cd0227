/*
 * Shows one speaker's detail screen: name, title, company, email, an HTML biography in a WebView,
 * a large profile image and a list of that speaker's events. onCreate builds the Speaker from the
 * long "ID" intent extra, setupActivity finds the views, styleViews colors and sizes the text, and
 * bindContents fills the views and then builds the events list, whose rows open an event details
 * screen on tap. setupActivity must run before styleViews and bindContents, which use the view
 * fields without null checks, and mDetailObject must be set before bindContents. The events cursor
 * is kept in mCursor and closed in onDestroy.
 */
package com.dralatix.conference.speaker.details;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity {
	private static final String TAG = ParentDetailsActivity.class.getSimpleName();
	
	protected ImageView mProfileImageView;
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected TextView mEmailTextView;
	protected WebView mDescriptionWebView;
	protected AQuery aq;
	protected SlidingDrawer drawer;
	
	//events list
	protected Cursor mCursor;
	protected TextView mEventsBarTextView;
	protected ListView mEventsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The speaker id comes from the long "ID" extra; Bundle.getLong returns 0 when that key is
		// absent.
		long speakerId = getIntent().getExtras().getLong("ID");
		mDetailObject = new Speaker(speakerId);
	}
	

	@Override
	protected void setupActivity() {
		super.setupActivity();
		aq = new AQuery(this);
		mNameTextView = (TextView) findViewById(R.id.speakerDetailsName);
		mTitleTextView = (TextView) findViewById(R.id.speakerDetailsTitle);
		mCompanyTextView = (TextView) findViewById(R.id.speakerDetailsCompany);
		mEmailTextView = (TextView) findViewById(R.id.speakerDetailsEmail);
		mDescriptionWebView = (WebView) findViewById(R.id.descriptionWebView);
		mProfileImageView = (ImageView) findViewById(R.id.speakerDetailsImage);
		
		mEventsListView = (ListView) findViewById(R.id.listView);
		mEventsBarTextView = (TextView) findViewById(R.id.headerTextView);
	}

	@Override
	protected void styleViews() {
		mNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mTitleTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mCompanyTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mEmailTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

		TextUtility.setTextSize(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mEmailTextView, QMDefaultStyleSheet.getDefaultTextSize());
		mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mEmailTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void bindContents() {
		
		// The name is built as first name, a space, then last name, e.g. first "A" and last "B"
		// give "A B".
		TextUtility.setText(mNameTextView, mDetailObject.getString("firstName") + " " + mDetailObject.getString("lastName"));
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
		TextUtility.setText(mEmailTextView, mDetailObject.getString("email"));
		
		String bio = (String)mDetailObject.getString("description");
		
		// TextUtils.isEmpty treats null and "" alike, so a missing or blank description shows the
		// no-bio string resource instead.
		if(!TextUtils.isEmpty(bio)){
			// A CSS block is prepended so the HTML body text uses the tertiary style color rather
			// than the WebView default.
			bio = "<style type=\"text/css\">body {color:" + Globals.STYLE.TERTIARY_RGB_COLOR + ";}</style>"
					+ bio;
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com",  bio, "text/html", "utf-8", "www.fake.com");
		} else {
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com",  getResources().getString(R.string.speakerDetails_NoBio), "text/html", "utf-8", "www.fake.com");
		}
		
		String imageUrl = (String)mDetailObject.getString("largeImageUrl");


		// An empty or null large image URL is replaced by a fixed numeric string before loading;
		// the default speaker drawable stays the fallback if that load fails.
		if(TextUtils.isEmpty(imageUrl)) {
			imageUrl = "2130837741";
		}
	
		aq.id(mProfileImageView).image(imageUrl, true, true, 0, R.drawable.image_speaker_default);
	
		
		setSpeakerEventsList(R.layout.events_row);
		// Styles are applied again after binding, so this method leaves the views styled even when
		// called without a prior styleViews.
		styleViews();		
	}
	
	/**
	 * Passes the tapped row's adapter item id on as the "ID" extra of the event details screen,
	 * the same key this activity reads in onCreate.
	 */
	protected AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putLong("ID", id);
            launchDetailsActivity(bundle, "EventDetails");
        }
    };
    
    protected void setSpeakerEventsList(int layout){
		// Events are queried by the speaker's object id; the header bar and the optional drawer
		// are shown only when at least one event is found, so 0 rows hide both.
		mCursor = Event.getEventsListBySpeakerId(mDetailObject.getObjectId());
		manageCursor(mCursor, TAG);
		EventRowCursorAdapter cAdapter = new EventRowCursorAdapter(this, mCursor, layout);
		if (mCursor.getCount() > 0) {
			TextUtility.setTextVisibility(mEventsBarTextView, View.VISIBLE);
			TextUtility.setText(mEventsBarTextView,"Events");
			TextUtility.setTextColor(mEventsBarTextView, QMDefaultStyleSheet.getRowHeaderTextColor());
			TextUtility.setTextBackgroundColor(mEventsBarTextView, QMDefaultStyleSheet.getRowHeaderBackgroundColor());
			if (drawer != null) {
				drawer.setVisibility(View.VISIBLE);
			}
		} else {
			if (drawer != null) {
				drawer.setVisibility(View.GONE);
			}
			TextUtility.setTextVisibility(mEventsBarTextView, View.GONE);
		}
		ActivityUtility.showDebugMessage(this, mCursor.getCount() + " events found");
		cAdapter.setShowDate(true);
    	cAdapter.setShowShortDay(true);
    	
		mEventsListView.setAdapter(cAdapter);
		mEventsListView.setOnItemClickListener(onListClick);
		super.manageCursor(mCursor, "prtSpkrDtl");
    }
	
	@Override
	public String[] getAnalyticsParams() {
		// Analytics receive a single parameter, the speaker's object id.
		String[] params = { mDetailObject.getObjectId() };
		return params;
	}

	@Override
	public void onDestroy() {
		// Closes the cursor most recently stored by setSpeakerEventsList before the superclass
		// tears down.
		mCursor.close();
		super.onDestroy();
	}
}
