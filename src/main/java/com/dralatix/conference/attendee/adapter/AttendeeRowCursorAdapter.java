/*
 * Adds a profile picture to the shared attendee row binding. After the parent fills in name, title
 * and company, the row image either loads the attendee's small image URL through AQuery or is
 * hidden. Whether images show is fixed when the adapter is built, and the four-argument
 * constructor leaves it false.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Attendee;

public class AttendeeRowCursorAdapter extends ParentRowCursorAdapter implements Filterable{

	protected ImageView mProfileImageView;
	protected Toast toast;
	protected AQuery aq;
	protected Context context;
	private boolean mShowImage;
	
	public AttendeeRowCursorAdapter(Context context, Cursor c, int resource, boolean allowItemClick) {
		super(context, c, resource, true, allowItemClick);
		this.aq = new AQuery(context);
		this.toast = Toast.makeText(context, "No Results", Toast.LENGTH_SHORT);
		this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	}
	
    public AttendeeRowCursorAdapter(Context context, Cursor c, int resource, ListView lv, boolean allowItemClick, boolean showImage) {
        this(context, c, resource, allowItemClick);
        this.mShowImage = showImage;
    }
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		
		Attendee attendee = new Attendee(cursor);
		mProfileImageView = (ImageView)view.findViewById(R.id.attendeeRowImage);
		if(mShowImage) {
	        // Memory and file caching are both on and the target width is 0. The default attendee
	        // drawable is shown when the URL is missing or the image fails to load.
	        this.aq.id(mProfileImageView).image(attendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, -1);
		}else{
			mProfileImageView.setVisibility(View.GONE);
		}
	
	}
	
}
