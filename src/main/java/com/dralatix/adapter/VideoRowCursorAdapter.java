/*
 * Binds each row of a video cursor into a title, subtitle and image row layout. It sets the title
 * and a duration formatted by DateTimeExtensions.getTimeString, loads the thumbnail through
 * AQuery, and then applies colors, typefaces and sizes from the default style sheet. It extends
 * CursorAdapter directly, with no header or filter support.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.TextUtility;

public class VideoRowCursorAdapter extends CursorAdapter
{
	private final LayoutInflater mInflater;
	private int layout;
	private ListView listView;
	/**
	 * Overwritten on each bind, so after binding these fields point at the last bound row only.
	 */
	protected TextView qDurationTextView;
	protected TextView qVideoNameTextView;
	private AQuery aq;

	public VideoRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
		// The two-argument CursorAdapter constructor turns on auto-requery.
		super(context, c);
		mInflater = LayoutInflater.from(context); 
		this.layout = layout;
		this.listView = listView;
		this.aq = new AQuery(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Video video = new Video(cursor);

		qVideoNameTextView = (TextView) view.findViewById(R.id.listImageSubtitleRowTitle);
		final String title = video.getString("title");
		qVideoNameTextView.setText(title);

		this.qDurationTextView = (TextView) view.findViewById(R.id.listImageSubtitleRowSubtitle);
		final int duration = video.getInt("duration");
		// A zero duration is shown as a single space; any other value goes through getTimeString.
		if(duration == 0){
			TextUtility.setText(qDurationTextView, " ");
		}else{
			TextUtility.setText(qDurationTextView, DateTimeExtensions.getTimeString(duration));
		}
		
		final String imageUrl = video.getString("imageUrl");
		
		final ImageView videoImageView = (ImageView) view.findViewById(R.id.listImageSubtitleRowImage);
		
		// AQuery loads the URL with memory and file caching, and a target width of 0 keeps the
		// image at full size. The default video drawable is used as the fallback when loading
		// fails.
		aq.id(videoImageView).image(imageUrl, true, true, 0, R.drawable.image_video_default);

		TextUtility.setTextColor(qVideoNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(qDurationTextView, QMDefaultStyleSheet.getSecondaryColor());
		
		// Typeface and size are set on every bind because the row views are recycled.
		qVideoNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextSize(qVideoNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);

		qDurationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextSize(qDurationTextView, QMDefaultStyleSheet.getDefaultTextSize());
	}
}
