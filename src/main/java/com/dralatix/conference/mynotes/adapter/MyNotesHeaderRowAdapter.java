/*
 * Array adapter that shows MyNote items under section headers. A header's text and id both come
 * from each note's getHeaderText(), so notes whose header texts are equal get the same header id.
 * Each row shows the note text and a weekday-style date and time, with the time prefix hidden and
 * colors taken from the default style sheet. Item ids are the notes' _id values, which the
 * activity's click handler passes on as the "ID" extra.
 */
package com.dralatix.conference.mynotes.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Represents the implementation of a our all my notes array adapter.
 */
public class MyNotesHeaderRowAdapter extends QMHeaderRowArrayAdapter {
    protected String TAG = MyNotesHeaderRowAdapter.class.getSimpleName();

    protected QMActivity qmActivity;
    
    public MyNotesHeaderRowAdapter(QMActivity activity, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
        super(activity, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
        qmActivity = activity;
    }

    @Override
    protected void bindViews(View view, int position) {
        // qList holds the list given to the constructor; position indexes it directly.
        MyNote qMyNote = (MyNote) qList.get(position);
        final TextView myNotesTimePrefixTextView = (TextView) view.findViewById(R.id.myNotesTimeTextPrefixTextView);
        TextView myNotesTimeTextView = (TextView) view.findViewById(R.id.myNotesTimeTextView);
        TextView myNotesTextView = (TextView) view.findViewById(R.id.myNotesTextView);
        
        // style times text
        myNotesTimeTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

        // style text
        TextUtility.setTextStyle(myNotesTextView, QMDefaultStyleSheet
				.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(),
				Typeface.NORMAL);

        // style time prefix
        myNotesTimePrefixTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());

        myNotesTimeTextView.setText(
                DateTimeExtensions.formatTime(qMyNote.getLong("time"),
                        "EEE, MMM d, yyyy, h:mm a"));
        // Hidden in every row, so only the formatted time is shown.
        myNotesTimePrefixTextView.setVisibility(View.GONE);
        myNotesTextView.setText(qMyNote.getString("note"));

    }

    @Override
    public long getItemId(int position){
        MyNote item = (MyNote) qList.get(position);
        // Becomes the id argument of the list's item click, which MyNotesWithHeadersActivity
        // passes on as "ID".
        return item.getLong("_id");
    }

    
    @Override
    protected boolean isHeader(int position) {
        MyNote myNote = (MyNote) qList.get(position);
        // Returns false for every position, so no list item is itself treated as a header row.
        return false;
    }
    
    @Override
    public long getHeaderId(int position) {
        MyNote myNote = (MyNote) qList.get(position);
        // Equal header texts give equal ids.
        return myNote.getHeaderText().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        MyNote myNotes = (MyNote) qList.get(position);
        return myNotes.getHeaderText();
    }
    
    
}
