/*
 * Array-backed sponsor row adapter. Rows come from a list of Sponsor objects held in the inherited
 * qList. Each row shows a company name in the primary text style and a logo loaded through AQuery.
 * Header ids and header texts come from each sponsor's header text, which is lower-cased before
 * hashing so that headers differing only in case group together.
 */
package com.dralatix.conference.sponsor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SponsorRowHeaderAdapter extends QMHeaderRowArrayAdapter {

    protected String TAG = SponsorRowHeaderAdapter.class.getSimpleName();
    protected TextView mHeaderTextView;
    protected TextView mCompanyTextView;
    private AQuery aq;


    public SponsorRowHeaderAdapter(Context context, int rowView, int headerView, ArrayList<Sponsor> list, boolean isVertical, Class className, ListView listView) {
        super(context, rowView, headerView, list, isVertical,className,listView);
        aq = new AQuery(context);
    }

    @Override
    protected void bindViews(View view, int position) {

        Sponsor aSponsor = (Sponsor)qList.get(position);
        mCompanyTextView = (TextView) view.findViewById(R.id.sponsorRowCompanyName);
        // Styling is applied each time a row is bound, rather than in a separate styling pass.
        TextUtility.setTextStylePrimary(mCompanyTextView);
        String companyName = aSponsor.getString("company");
        TextUtility.setText(mCompanyTextView, companyName);
        ImageView logoImageView = (ImageView) view.findViewById(R.id.sponsorRowLogo);
        String imagePath = aSponsor.getString("imageUrl");
        // An empty or null image URL is replaced by a fixed string before the load. AQuery
        // therefore always receives a non-empty path, and the default sponsor drawable still
        // serves as the fallback.
        if(TextUtils.isEmpty(imagePath)){
	       	 imagePath = "2130837746";
        }
        // The image is cached in memory and on file and scaled to a third of the screen width.
        aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH/3, R.drawable.image_sponsor_default);
    }

    @Override
    public long getHeaderId(int i) {
        Sponsor aSponsor = (Sponsor)qList.get(i);
        // Case-insensitive grouping works the same way here: "Gold" and "gold" give the same
        // header id.
        return aSponsor.getHeaderText().toLowerCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Sponsor aSponsor = (Sponsor)qList.get(position);
        return aSponsor.getHeaderText();
    }
}
