/*
 * Fills each speak-out row with the author's full name, the time the post was sent and its text,
 * and hides the profile image. Authors are looked up by attendeeId and cached in a map for the
 * adapter's lifetime, so an author with many posts is loaded once. tearDown invalidates every
 * cached attendee, and the owning activity calls it before it discards the adapter. The view
 * fields hold the views of the row bound most recently, and styleContents styles whatever they
 * currently point to.
 */
package com.dralatix.conference.speakout.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.utility.TextUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpeakOutCursorRowAdapter extends QMCursorAdapter {

    private TextView left;
    private TextView right;
    private TextView content;
    private ImageView profileImageView;
    /**
     * Cache keyed by attendeeId; HashMap accepts a null key, so all rows without an author share
     * one entry.
     */
    private Map<String, Attendee> mapOfAttendees = new HashMap<String, Attendee>();

    public SpeakOutCursorRowAdapter(Context context, Cursor c, int layout, boolean clickable) {
        super(context, c, layout, clickable);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        left = (TextView) view.findViewById(R.id.lefttext);
        right = (TextView) view.findViewById(R.id.righttext);
        content = (TextView) view.findViewById(R.id.bottomtext);
        profileImageView = (ImageView) view.findViewById(R.id.userImageView);
        profileImageView.setVisibility(View.GONE);
        // The SpeakOut is built from the cursor's current row, which the adapter positions before
        // each bind.
        SpeakOut qSpeakout = new SpeakOut(cursor);
        String attendeeId = qSpeakout.getString("attendeeId");
        Attendee qAttendee = mapOfAttendees.get(attendeeId);
        if (qAttendee == null) {
            qAttendee = new Attendee(attendeeId);
            mapOfAttendees.put(attendeeId, qAttendee);
        }
        TextUtility.setText(left,qAttendee.getFullName());
        // Two formats of sentTime are computed, and right ends up showing the "MMM d, yyyy" result
        // because that text is set last.
        String delayTime  = DateTimeExtensions.showDelayedTimeFromDateTime(qSpeakout.getLong("sentTime"),"MMM d, yyyy");
        TextUtility.setText(right,DateTimeExtensions.showDelayedTimeFromDateTime(qSpeakout.getLong("sentTime"),"MMM d"));
        TextUtility.setText(right, delayTime);
        TextUtility.setText(content,qSpeakout.getString("content"));
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextStyle(left, QMDefaultStyleSheet.getDefaultTextSize() - 2,
                QMDefaultStyleSheet.getPrimaryColor(), 0);
        TextUtility.setTextStyle(right, QMDefaultStyleSheet.getDefaultTextSize() - 2,
                QMDefaultStyleSheet.getPrimaryColor(), 0);
        TextUtility.setTextStyle(content, QMDefaultStyleSheet
                .getDefaultTextSize(), QMDefaultStyleSheet
                .getSecondaryColor(), 0);
    }

    public void tearDown() {
        // Cached attendees are invalidated but stay in the map, so a later bind would reuse those
        // invalidated objects.
        if (mapOfAttendees != null) {
            Collection<Attendee> attedees = mapOfAttendees.values();
            for (Attendee attendee : attedees) {
                attendee.invalidate();
            }
        }
    }

}
