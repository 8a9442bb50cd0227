/*
 * Feeds a list of Exhibitor objects into a section-header list. Each row uses
 * ParentRowCursorAdapter's static binding with company name and booth number, so these rows look
 * like the cursor-based lists, and sections are keyed on each exhibitor's header text.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

public class ExhibitorRowHeaderAdapter extends QMHeaderRowArrayAdapter{

    public ExhibitorRowHeaderAdapter(Context context, int rowLayout, int headerLayout, ArrayList<?> objects, boolean isUsingSectionHeaders, Class className, ListView lv) {
        super(context, rowLayout, headerLayout, objects, isUsingSectionHeaders, className, lv);
    }
    
    @Override
    protected void bindViews(View view, int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        ParentRowCursorAdapter.bindViews(getContext(), ParentRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, view, exhibitor);
    }

    @Override
    public long getHeaderId(int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        // Lower-casing before hashing gives "acme" and "ACME" the same header id, so they fall
        // under one section.
        return exhibitor.getHeaderText().toLowerCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        // The label is upper-cased, which matches the case-insensitive id above.
        return exhibitor.getHeaderText().toUpperCase();
    }

}
