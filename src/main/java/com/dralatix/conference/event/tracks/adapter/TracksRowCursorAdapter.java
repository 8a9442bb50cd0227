/*
 * Binds each row of a track cursor to an inflated row view: a Track is built from the current
 * cursor row, its "title" value goes into the row's generic text view, and the row's generic image
 * is hidden. The text color is set twice, first to the primary color while binding, then to the
 * track-row title color with the default text size in styleContents. styleContents acts on the
 * text view kept from the most recent bindContents call, so it relies on at least one bind having
 * run.
 */
package com.dralatix.conference.event.tracks.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

public class TracksRowCursorAdapter extends QMCursorAdapter
{
	
	private final LayoutInflater mInflater;
	private int layout;
	private TextView mTrackTextView;
	
    public TracksRowCursorAdapter(Context context, Cursor c,
    		int layout) {
    	super(context, c,
    			layout, true);
        mInflater = LayoutInflater.from(context);
        this.layout = layout;
    }

	
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the list adds the view
        // itself.
        final View view = mInflater.inflate(layout, parent, false);
        return view;

    }
    
    
	@Override
	protected void bindContents(View view, Context context,
			Cursor cursor) {
		
		Track track = new Track(cursor);
		
		mTrackTextView = (TextView) view.findViewById(R.id.generic_text);
		TextUtility.setTextColor(mTrackTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setText(mTrackTextView, track.getString("title"));
		
		((ImageView)view.findViewById(R.id.generic_image)).setVisibility(View.GONE);

		
	}

	@Override
	protected void styleContents() {
		mTrackTextView.setTextColor(QMDefaultStyleSheet.getTrackRowTitleColor());
		mTrackTextView.setTextSize(QMDefaultStyleSheet.getDefaultTextSize());
	}
 
}
