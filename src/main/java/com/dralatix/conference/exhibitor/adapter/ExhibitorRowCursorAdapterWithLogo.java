/*
 * Binds exhibitor rows from a cursor through the shared parent binding, then adds a logo that
 * AQuery loads in the background, with a bundled default drawable as the fallback.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorRowCursorAdapterWithLogo extends ParentRowCursorAdapter {

	private AQuery aq;
	
	public ExhibitorRowCursorAdapterWithLogo(Context context, Cursor c, int layoutRes, int showType) {
		super(context, c, layoutRes, showType, true);
        aq = new AQuery(context);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		
		ImageView logoImageView = (ImageView) view.findViewById(R.id.exhibitorLogo);
		// The default is set before the URL check because list rows are reused, so an exhibitor
		// with no image URL never keeps the previous row's logo.
		logoImageView.setImageResource(R.drawable.image_exhibitor_default);
		
		Exhibitor exhibitor = new Exhibitor(cursor);  
        String imagePath = exhibitor.getString("imageUrl");

        if(imagePath != null && !TextUtils.isEmpty(imagePath.trim())){
            logoImageView.setTag(imagePath);
            // Only a non-blank URL is fetched, and the requested width is a third of the
            // configured screen width, so 1080 gives 360.
            aq.id(logoImageView).image(imagePath, true, true, (Globals.CUSTOM.SCREEN_WIDTH/3), R.drawable.image_exhibitor_default);
        }
	}
	
	@Override
	protected void styleContents() {
		
	}
}
