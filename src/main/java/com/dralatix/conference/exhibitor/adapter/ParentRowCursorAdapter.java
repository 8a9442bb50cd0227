/*
 * Base cursor adapter for exhibitor lists. bindContents wraps the current cursor row in an
 * Exhibitor and hands it to the static bindViews, which the list-backed header adapters also call,
 * so every exhibitor row fills its title and booth views the same way for a given show type.
 * Filtering goes through runQueryOnBackgroundThread: it uses a supplied FilterQueryProvider if one
 * is set, and otherwise picks an Exhibitor query by search type and reports the count. Header id
 * and text come from the exhibitor at a cursor position.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Map;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {

    /**
     * Show types read by bindViews; any other value is treated like SHOW_NAME.
     */
    public static final int SHOW_NAME = 0;
    public static final int SHOW_NAME_WITH_BOOTH_NUMBER = 1;

    public ParentRowCursorAdapter(Context context, Cursor c, int layoutRes, int showType, boolean isUsingSectionHeaders) {
        super(context, c, layoutRes, isUsingSectionHeaders);
        // Stored in the base class; bindContents reads it back through getShowType on every bind.
        setShowType(showType);
    }
    
    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        Exhibitor exhibitor = new Exhibitor(cursor);
        bindViews(context, getShowType(), view, exhibitor);
    }

    @Override
    protected void styleContents() {

    }

    /**
     * The view must contain exhibitorTitleTextView and boothNumberTextView. A NullPointerException
     * anywhere in the block is caught and shown as a debug message instead of ending the bind, and
     * the styling below is then skipped.
     */
    public static void bindViews(Context context, int showType, View view, Exhibitor exhibitor) {
        TextView titleTV = (TextView) view.findViewById(R.id.exhibitorTitleTextView);
        TextView boothTV = (TextView) view.findViewById(R.id.boothNumberTextView);

        try {
            switch (showType) {
            case SHOW_NAME:
                TextUtility.setText(titleTV, exhibitor.getString("company"));
                boothTV.setVisibility(View.GONE);
                break;
            case SHOW_NAME_WITH_BOOTH_NUMBER:
                TextUtility.setText(titleTV, exhibitor.getString("company"));
                
                String booth = exhibitor.getString("boothNumber");
                // isEmpty is true for null or "", so a blank booth is hidden, but whitespace such
                // as " " still shows as "Booth number:  ".
                if (TextUtils.isEmpty(booth)) { 
                    TextUtility.setTextVisibility(boothTV, View.GONE);
                } else {
                    TextUtility.setText(boothTV, "Booth number: " + exhibitor.getString("boothNumber"));                
                }
                break;
            default:
                TextUtility.setText(titleTV, exhibitor.getString("company"));
                boothTV.setVisibility(View.GONE);
                break;
            }
    
            // The title is two units above the default size, bold and in the primary color (a
            // default of 14 gives 16); the booth line uses the default size and secondary color.
            TextUtility.setTextStyle(titleTV, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
            TextUtility.setTextStyle(boothTV, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
        } catch (NullPointerException e) {
            ActivityUtility.showDebugMessage(context, e.getMessage());
        }
    }
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor searchCursor = null;

        // A caller-supplied provider takes precedence, and its cursor count is not reported
        // through sendMessageHandle.
        if (getFilterQueryProvider() != null) {
            searchCursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Search type codes: 0 name, 1 country, 2 location, 3 booth number, 4 category, 10
            // landmark by name on the active map, 11 landmark by booth number; any other code
            // searches by name.
            switch (getSearchType()) {
            case 0:
                searchCursor = Exhibitor.getExhibitorsFilterByName(constraint.toString());
                break;
            case 2:
                searchCursor = Exhibitor.getExhibitorsFilterByLocation(constraint.toString());
                break;
            case 1:
                searchCursor = Exhibitor.getExhibitorsFilterByCountry(constraint.toString());
            	break;
            case 3:
                searchCursor = Exhibitor.getExhibitorsFilterByNumberBooth(constraint.toString());            	
            	break;
            case 4:
            	searchCursor = Exhibitor.getExhibitorsFilterByCategory(constraint.toString());
            	break;
            case 10:
            	searchCursor = Exhibitor.getExhibitorsWithLandmarkFilterByName(constraint.toString(), Map.getActiveMap());
            	break;
            case 11:
            	searchCursor = Exhibitor.getExhibitorsWithLandmarkFilterByBoothNumber(constraint.toString());
            	break;
            default:
                searchCursor = Exhibitor.getExhibitorsFilterByName(constraint.toString());
            	break;
        
            }
            
            // Reports how many rows matched through the base class's message handler.
            sendMessageHandle(searchCursor.getCount());
        }

        return searchCursor;
    }	

    @Override
    public long getHeaderId(int position) {
        // Reads the exhibitor at that cursor position and folds case before hashing, so header
        // text differing only in case maps to one id.
        Exhibitor exhibitor = new Exhibitor(getCursor(), position);
        return exhibitor.getHeaderText().toLowerCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Exhibitor exhibitor = new Exhibitor(getCursor(), position);
        // Upper-casing keeps the displayed label consistent with the case-insensitive id.
        return exhibitor.getHeaderText().toUpperCase();
    }
}
