/*
 * Array-backed list adapter that shows attendees under section headers. Each row gets name, title
 * and company text, and the public mTypeListing string chooses what the row image does. IMAGE
 * loads the small profile picture, EMAIL turns the image into a message button enabled by
 * allowMessage, and any other value hides it. Header ids and header texts both come from the
 * attendee's header text, lower-cased for grouping and upper-cased for display.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class AttendeeRowHeaderAdapter extends QMHeaderRowArrayAdapter {

	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected ImageView mImageView;
	/**
	 * This is compared against enum constant names, so it must match exactly, for example "IMAGE".
	 * The empty default matches neither name and hides the image.
	 */
	public String mTypeListing = "";
	protected TextView mHeaderView;
	protected AQuery aq;
	private Context context;

	public AttendeeRowHeaderAdapter(Context context, int resource, int headerId, ArrayList<Attendee> list, boolean allowItemClick, Class classObj, ListView lv) {
		super(context, resource, headerId, list, allowItemClick, classObj, lv);
		this.aq = new AQuery(context);
		this.context = context;
	}

	@Override
	protected void bindViews(View view, int position) {
		
		// Items are cast to Attendee, so the list must hold only attendees.
		Attendee attendee = (Attendee)qList.get(position);
		mNameTextView = (TextView)view.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView)view.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView)view.findViewById(R.id.attendeeRowCompany);
		mImageView = (ImageView)view.findViewById(R.id.attendeeRowImage);
		
		//Show all the TextViews
		mNameTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setVisibility(View.VISIBLE);
		mCompanyTextView.setVisibility(View.VISIBLE);
		
		if(mTypeListing.equals(Attendee.TYPE_LISTING_ATTENDEE.IMAGE.name())){
			mImageView.setVisibility(View.VISIBLE);
			this.aq.id(mImageView).image(attendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, -1);
		}else if (mTypeListing.equals(Attendee.TYPE_LISTING_ATTENDEE.EMAIL.name())){
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setClickable(true);
			mImageView.setBackgroundResource(R.drawable.button_row_email_selector);
			
			ActivityUtility.setMessageButtonOnClickListener(getContext(), mImageView, attendee);
			
			// A NullPointerException from reading allowMessage is swallowed, leaving the button's
			// enabled state unchanged.
			try{
			if(attendee.getBoolean("allowMessage")){
				mImageView.setEnabled(true);
				mImageView.setVisibility(View.VISIBLE);
			}else{
				mImageView.setEnabled(false);
				mImageView.setVisibility(View.VISIBLE);
			}
			}catch(NullPointerException npe){}
		//Hide the list rows image
		}else{
			mImageView.setVisibility(View.GONE);
		}
		
		TextUtility.setText(mNameTextView, attendee.getFullName());
		TextUtility.setText(mTitleTextView, attendee.getString("title"));
		TextUtility.setText(mCompanyTextView, attendee.getString("company"));
		
		// Styling runs after the text is set and works on the same view fields this bind just
		// assigned.
		styleContents();
	}
	
	/**
	 * This depends on the three text view fields, so it only has an effect after bindViews has
	 * looked them up.
	 */
	protected void styleContents() {

		//Styling
		TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize()+2);
		mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL) );
		
		TextUtility.setTextColor(mCompanyTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize());
		mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	@Override
	public long getHeaderId(int position) {
		Attendee qAttendee = (Attendee)qList.get(position);
		// Lower-casing before hashing gives headers that differ only in case the same id. For
		// example, "smith" and "Smith" both hash "smith" and fall into the same section.
		return qAttendee.getHeaderText().toLowerCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		Attendee attendee = (Attendee)qList.get(position);
		// The text is upper-cased for display, matching the case-insensitive grouping in
		// getHeaderId.
		return attendee.getHeaderText().toUpperCase();
	}
}
