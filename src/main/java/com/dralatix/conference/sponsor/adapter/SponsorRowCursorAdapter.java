/*
 * Cursor-backed adapter for sponsor rows. Each row wraps the cursor's current position in a
 * Sponsor and shows the company name and, optionally, a logo loaded through AQuery. Rows are
 * grouped under headers whose id is the hash of the lower-cased header text. Filtering runs a
 * query on a background thread: it uses the filter query provider if one is set, otherwise a name
 * query whose match count is reported.
 */
package com.dralatix.conference.sponsor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

public class SponsorRowCursorAdapter extends QMCursorAdapter {

    @SuppressWarnings("unused")
    protected String TAG = SponsorRowHeaderAdapter.class.getSimpleName();

    /**
     * Points at the row bound most recently, so styleContents styles whichever row bindContents
     * last filled.
     */
    protected TextView mCompanyTextView;
    /**
     * When false, bindContents hides the logo view instead of loading an image.
     */
    private boolean mShowLogo = true;
    private AQuery aq;

    public SponsorRowCursorAdapter(Context context, Cursor c,
                                   int rowView, boolean allowListItemClick, boolean showLogo) {

        super(context, c, rowView, allowListItemClick);
        aq = new AQuery(context);
        mShowLogo = showLogo;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {

        Sponsor aSponsor = new Sponsor(cursor);

        mCompanyTextView = (TextView) view.findViewById(R.id.sponsorRowCompanyName);
        String companyName = aSponsor.getString("company");
        TextUtility.setText(mCompanyTextView, companyName);
        ImageView logoImageView = (ImageView) view.findViewById(R.id.sponsorRowLogo);
        if(mShowLogo) {
            String imagePath = aSponsor.getString("imageUrl");
            // AQuery caches the image in memory and on file, scales it to a third of the screen
            // width, and falls back to the default sponsor drawable.
            aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH/3, R.drawable.image_sponsor_default);
        } else {
            logoImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,Color.BLACK,Typeface.BOLD);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;
        // A filter query provider set on the adapter takes precedence, and in that case no count
        // message is sent.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            switch (getSearchType()){
                case 0:
                    // constraint must be non-null here, because toString is called on it.
                    cursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                    break;
                default:
                    cursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                    break;
            }
            // Sends the number of matching rows; the cursor must be non-null for getCount to
            // succeed.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }

    @Override
    public long getHeaderId(int i) {
        Sponsor aSponsor = new Sponsor(getCursor(),i);
        // Lower-casing merges headers that differ only in case: "Gold" and "GOLD" both become
        // "gold", hash the same, and share one header.
        return aSponsor.getHeaderText().toLowerCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Sponsor aSponsor = new Sponsor(getCursor(),position);
        return aSponsor.getHeaderText();
    }

}
