/*
 * Binds a list of Document objects to rows grouped under section headers. Each row shows the
 * document's title in bold, in the primary colour, at an enlarged size. The
 * QMHeaderRowArrayAdapter header machinery asks this class for a header id and a header caption
 * for each row, and both come from the document's header text.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Document;

import java.util.ArrayList;

public class DocumentRowHeaderAdapter extends QMHeaderRowArrayAdapter {

	public static String mTypeListing = "";
	public static String mShowDialog = "";
	public static String DOCUMENT_TAG = "";

	protected String TAG = DocumentRowHeaderAdapter.class.getSimpleName();
	protected Context context;
	protected TextView mTextView;
	protected TextView mHeaderView;
	
	public DocumentRowHeaderAdapter(Context context, int layout, int headerTextView, ArrayList list,
			boolean filterable, Class clazz, ListView listView) {
		super(context, layout, headerTextView, list, filterable, clazz, listView);
		this.context = context;
	}

	@Override
	protected void bindViews(View v, final int position) {
		// qList must hold only Document instances, or this cast throws ClassCastException when the
		// row is bound.
		final Document document = (Document) qList.get(position);

		mTextView = ((TextView) v.findViewById(R.id.documentRowTitle));
		mTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		// Two units above the stylesheet default so titles stand out from body text; the style is
		// reapplied on every bind because row views can be reused.
		mTextView.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2.0F);
		mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTextView.setText(document.getString("title"));
	}

	@Override
	public long getHeaderId(final int position) {
		// Rows whose header text matches ignoring case get the same id and fall under one header,
		// for example "Keynotes" and "keynotes" both hash the string "keynotes".
		final Document document = (Document) qList.get(position);
		return document.getHeaderText().toLowerCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(final int position) {
		Document document = (Document) qList.get(position);
		return document.getHeaderText();
	}
}
