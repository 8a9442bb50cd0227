/*
 * Cursor-backed document list. Each row builds a Document from the current cursor row and shows
 * its title, styled through TextUtility. Header ids and captions come from a Document read at the
 * requested cursor position. setShowHeaders(false) turns grouping off, so every row reports header
 * id 0 and a null caption.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter{
    
	public static final int SHOW_NAME = 0;
	
    public static String DOCUMENT_TAG = "";
    
    protected TextView mTextView = null;
    protected ListView mListView = null;
	private boolean mShowHeaders = true;
	
	public ParentRowCursorAdapter(Context context, Cursor c, int layout, ListView listview, boolean dataInvalidated) {
    	super(context, c, layout, dataInvalidated);
    	mListView = listview;
    }
    
	/**
	 * Both header methods read this flag on every call, so set it before the list is drawn.
	 */
	public void setShowHeaders(boolean showHeaders) {
		mShowHeaders = showHeaders;
	}	
	
    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
    	
    	Document document = new Document(cursor);
    	mTextView = (TextView) view.findViewById(R.id.documentRowTitle);
    	TextUtility.setText(mTextView, document.getString("title"));
    }
    
    @Override
	protected void styleContents() {
    	// Styles whichever TextView the latest bindContents call stored in mTextView, so it relies
    	// on bindContents having run first; before any bind that field is still null.
    	TextUtility.setTextStylePrimary(mTextView);
	}

	@Override
	public long getHeaderId(int position) {
		long headerId = 0;
		// With headers off, all rows share id 0 and therefore sit in a single group.
		if (mShowHeaders) {
			Document document = new Document(getCursor(), position);
			// Lower-casing before hashing makes header text that differs only in case, such as
			// "Posters" and "posters", map to one header id.
			headerId = document.getHeaderText().toLowerCase().hashCode();
		}
		return headerId;
	}
	
	@Override
	protected String getHeaderViewText(int position) {
		String headerText = null;
		if (mShowHeaders) {
			Document document = new Document(getCursor(), position);
			headerText = document.getHeaderText();
		}
		return headerText;
	}
}
