/*
 * Binds each row of a message cursor into the given row layout, filling the date, a sender or
 * recipient name, the subject and an unread marker, and restyling them from the default style
 * sheet on every bind. It builds on QMCursorAdapter but overrides bindView itself, so the base
 * bindContents/styleContents hooks stay empty. Filtering runs through runQueryOnBackgroundThread.
 * It uses the filter query provider when one is set. Otherwise it picks a Message query by the
 * base class search type and the current folder, then reports the row count through the base class
 * handler, which must already be set.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class MessageRowCursorAdapter extends QMCursorAdapter implements Filterable {
	private final LayoutInflater mInflater;
	private int layout;
	/**
	 * Folder name. bindView compares it with "Inbox" to choose between sender and recipient, and
	 * every Message filter query receives it.
	 */
	private String folder;
	
	/**
	 * Codes matched against getSearchType() when filtering. Any other value, including the base
	 * class default of 0, falls through to the sender-name search.
	 */
	public static final int SEARCH_BY_SENDER = 1;
	public static final int SEARCH_BY_RECIPIENT = 2;
	public static final int SEARCH_BY_SUBJECT = 3;
	public static final int SEARCH_BY_CONTENTS = 4;
	
	public MessageRowCursorAdapter(Context context, Cursor c, int layout, String folder) {
		super(context, c, layout, true, true);
		mInflater = LayoutInflater.from(context); 
		this.layout = layout;
		this.folder = folder;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView dateTextView = (TextView) view.findViewById(R.id.messageRowDate);
		TextView senderTextView = (TextView) view.findViewById(R.id.messageRowSender);
		TextView subjectTextView = (TextView) view.findViewById(R.id.messageRowSubject);
		ImageView messageUndreadIndImageView = (ImageView) view.findViewById(R.id.messageUnreadIndImageView);

		// Styling is reapplied on every bind because CursorAdapter hands back recycled row views
		// that may carry other settings.
		dateTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(dateTextView, QMDefaultStyleSheet.getDefaultTextSize());

		dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		senderTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(senderTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);

		senderTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		subjectTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(subjectTextView, QMDefaultStyleSheet.getDefaultTextSize());

		subjectTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		// Message reads its values from the cursor row at the current position.
		Message message = new Message(cursor); 

		String senderName;
		// This folder check is case sensitive. An Inbox row with an empty senderName shows
		// "Admin", and any other folder shows the recipient name instead of the sender.
		if(folder.equals("Inbox"))
		{
			if(message.getString("senderName").equals(""))
				senderName = "Admin";
			else
				senderName = message.getString("senderName");
		}
		else
		{
			senderName = message.getString("recipientName");
		}
		
		senderTextView.setText(senderName);
		subjectTextView.setText(message.getString("subject"));
		
		try
		{
			// The pattern yields weekday, month, day, year and 12-hour time. On a
			// NumberFormatException only a debug message is shown, so the date view keeps whatever
			// text the recycled row already held.
			String dateTime = DateTimeExtensions.formatTime(message.getLong("sentTime"), "EEE, MMM d, yyyy h:mm a");
			dateTextView.setText(dateTime);
		} 
		catch (NumberFormatException e)
		{
			ActivityUtility.showDebugMessage(this.getContext(), e.getMessage());			
		}
		
		// The marker depends on the row's own folderType, matched ignoring case, not on the
		// adapter's folder. It shows only for Inbox rows whose isRead is false. INVISIBLE keeps
		// the marker's space so the row layout does not shift.
		if(message.getString("folderType").equalsIgnoreCase("Inbox"))
		{
			if(!message.getBoolean("isRead"))
			{
				messageUndreadIndImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				messageUndreadIndImageView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			messageUndreadIndImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Left empty because this class's bindView never calls the base bindView, which is the only
	 * caller of these hooks.
	 */
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		
	}

	@Override
	protected void styleContents() {

	}
	
	/**
	 * Changes the folder for later binds and later filter queries; rows already on screen keep
	 * their text until they are rebound.
	 */
	public void setFolderType(String folerType)
	{
		this.folder = folerType;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// A provider takes precedence, and in that case no handler message is sent.
		if(getFilterQueryProvider() != null)
		{
			return getFilterQueryProvider().runQuery(constraint);
		}
		 else
		{
			Cursor dataFilter;
			switch(getSearchType())
			{
				case SEARCH_BY_SENDER:
					dataFilter = Message.getMessagesListFilterBySenderName(folder, constraint.toString());
					break;
					
				case SEARCH_BY_RECIPIENT:
					dataFilter = Message.getMessagesListFilterByRecipientName(folder, constraint.toString());
					break;
					
				case SEARCH_BY_SUBJECT:
					dataFilter = Message.getMessagesListFilterBySubject(folder, constraint.toString());
					break;
					
				case SEARCH_BY_CONTENTS:
					dataFilter = Message.getMessagesListFilterByBody(folder, constraint.toString());
					break;
					
				default:
					dataFilter = Message.getMessagesListFilterBySenderName(folder, constraint.toString());
					break;
			}
			// Reports an empty or non-empty result before the cursor is returned, e.g. 0 rows
			// sends what=1 and 3 rows sends what=0.
			sendMessageHandle(dataFilter.getCount());
			return dataFilter;
		}
	}
}
