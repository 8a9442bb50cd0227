/*
 * Shows an attendee's details together with a photo, built on ParentDetailsActivity. setupActivity
 * creates the AQuery helper and finds the photo view. bindContents then loads the attendee's
 * "mediumImageUrl" into that view, falling back to the default attendee image.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;

public class AttendeeDetailsWithPhotoActivity extends ParentDetailsActivity{

	private ImageView mAttendeeImageView;
    private AQuery aq;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details_with_photo);
        // setupActivity must come before bindContents, since bindContents uses the AQuery instance
        // and image view created there.
        setupActivity();
        bindContents();
        styleViews();
	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
        aq = new AQuery(this);
		mAttendeeImageView = (ImageView) findViewById(R.id.attendeeDetailsPhoto);
	}
	
	@Override
	protected void bindContents(){
		super.bindContents();
        // Memory and file caching are both enabled, and the default attendee drawable is shown
        // when the image cannot be loaded.
        aq.id(mAttendeeImageView).image(mDetailObject.getString("mediumImageUrl"),
                        true,
                        true,
                        0,
                        R.drawable.image_attendee_default,
                        null,
                        -1);
	}
	
	@Override
	protected void styleViews(){
		super.styleViews();
	}
}
