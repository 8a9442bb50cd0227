/*
 * Works like the plain list-backed header adapter but also gives each row an exhibitor logo. Text
 * is bound through ParentRowCursorAdapter's static method with booth numbers. The image view is
 * then reset to a default, and an AQuery fetch replaces it when the exhibitor has a non-blank
 * imageUrl. Headers group case-insensitively on header text.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

public class ExhibitorRowHeaderAdapterWithLogo extends QMHeaderRowArrayAdapter {
	/**
	 * Created once from the constructor's context and reused for every row's image request.
	 */
	private AQuery aq;
	
	public ExhibitorRowHeaderAdapterWithLogo(Context context, int rowLayout,
			int headerLayout, ArrayList objects, boolean isUsingSectionHeaders, Class className, ListView lv) {
		super(context, rowLayout, headerLayout, objects, isUsingSectionHeaders, className, lv);
		aq = new AQuery(context);
	}

	@Override
	protected void bindViews(View view, int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        ParentRowCursorAdapter.bindViews(getContext(), ParentRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, view, exhibitor);

        ImageView logoImageView = (ImageView) view.findViewById(R.id.exhibitorLogo);
		// The reset comes before the URL check so a reused row never shows another exhibitor's
		// logo when this one has none.
		logoImageView.setImageResource(R.drawable.image_exhibitor_default);

        String imagePath = exhibitor.getString("imageUrl");

        // A null, empty or whitespace-only URL skips loading and leaves the default; otherwise the
        // width asked for is a third of the screen width.
        if(imagePath != null && !TextUtils.isEmpty(imagePath.trim())){
            logoImageView.setTag(imagePath);
            aq.id(logoImageView).image(imagePath, true, true, (Globals.CUSTOM.SCREEN_WIDTH/3), R.drawable.image_exhibitor_default);
        }
	}

	@Override
	public long getHeaderId(int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        // Same case-folded hash as the plain header adapter, so both group sections the same way.
        return exhibitor.getHeaderText().toLowerCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
        Exhibitor exhibitor = (Exhibitor) qList.get(position);
        return exhibitor.getHeaderText().toUpperCase();
	}
}
