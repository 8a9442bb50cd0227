/*
 * Shows info booth records as list rows. For each cursor row, bindContents looks up the row's
 * title TextView, wraps the cursor in an InfoBooth and sets the text from its "title" value.
 * styleContents then colours, bolds and enlarges that same view. Because of that, styleContents
 * needs bindContents to have run first.
 */
package com.dralatix.conference.infobooth;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.utility.TextUtility;

public class InfoBoothRowCursorAdapter extends QMCursorAdapter{

    protected TextView mTitleTextView;

    public InfoBoothRowCursorAdapter(Context context, Cursor c, int resourceId) {
        super(context,c,resourceId,true);
    }

    @Override
    protected void bindContents(View row, Context context, Cursor cursor){

        // The field is overwritten on every bind, so it points at the most recently bound row.
        mTitleTextView = (TextView)row.findViewById(R.id.infoBoothRowTitle);

        InfoBooth infobooth = new InfoBooth(cursor);
        mTitleTextView.setText(infobooth.getString("title"));
    }

    @Override
    protected void styleContents() {


        mTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The title is two units larger than the stylesheet default, so a default of 14 gives 16.
        TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize()+(float)2.0);

    }
}
