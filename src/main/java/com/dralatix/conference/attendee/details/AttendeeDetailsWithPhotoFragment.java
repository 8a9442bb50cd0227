/*
 * A details fragment that adds a photo to AttendeeDetailsFragment through its own layout. The
 * photo view and AQuery helper are created in setupFragment and used in bindContents.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;

public class AttendeeDetailsWithPhotoFragment extends AttendeeDetailsFragment{

    private AQuery aq;

	private ImageView mAttendeeImageView;
	
	/**
	 * The attendee id is stored under "activeRecordObjectID" in the fragment's arguments, so it
	 * survives fragment recreation.
	 */
	public static AttendeeDetailsWithPhotoFragment newInstance(String attendeeId){
		AttendeeDetailsWithPhotoFragment frag = new AttendeeDetailsWithPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", attendeeId);
		frag.setArguments(bundle);
		return frag;
	}
	

	@Override
	protected int getFragmentLayout(){
		return R.layout.attendee_details_with_photo_fragment;
	}
	
	@Override
	protected void setupFragment(View view){
		// The parent's setup runs first so that mContext is available for the AQuery instance.
		super.setupFragment(view);
        aq = new AQuery(mContext);
		mAttendeeImageView = (ImageView) view.findViewById(R.id.attendeeDetailsPhoto);
	}
	
	@Override
	protected void bindContents(){
		// The parent binds first, which is where mAttendee comes from; the photo load below reads
		// its "mediumImageUrl" and falls back to the default drawable.
		super.bindContents();

        aq.id(mAttendeeImageView).image(mAttendee.getString("mediumImageUrl"), true, true, 0, R.drawable.image_attendee_default);
	}
}
