/*
 * Shows one row per conversation partner, built from the stored conversations, and fetches new
 * messages from the server each time the screen resumes. onResume goes through the center-bar
 * handler, which shows the spinner and asks the shared MessageFactory to retrieve messages. The
 * factory's result reaches ParentActivity, which calls finishedCheckingForNewMessages here to hide
 * the spinner and call refresh(). bindListViewContents builds the rows and sets its own click
 * listener, which opens the conversation listing for the tapped partner.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.message.adapter.MessageConversationArrayAdapter;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageConversationsActivity extends ParentActivity {
	
	/**
	 * One message per conversation attendee id, in cursor order; the adapter is built on this list
	 * and the click listener reads it by row position, so both must see the same order.
	 */
	private ArrayList<Message> mListOfMessages = new ArrayList<Message>();
	private String mUserAttendeeId;
	private QMHeaderRowArrayAdapter<Message> mConversationAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		styleViews();
		setRowContentView(R.layout.message_conversation_row);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// fetch the latest messages whenever the screen is shown
		onCenterMiddleBarButtonClick(this, null);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mUserAttendeeId = User.getUserAttendeeId();
	}

	@Override
	protected void bindContents() {}

	@Override
	protected void bindListViewContents(final int layout) {
		// Emptied before each rebuild so that a second bind does not append every conversation
		// again.
		if (!mListOfMessages.isEmpty()){
			mListOfMessages.clear();
		}
		//check for duplicates and populate listing
		Set<String> setOfConversationAttendeeIds = new HashSet<String>();
		Cursor cursor = Message.getAllConversations();
		for (int i = 0; i < cursor.getCount(); i++) {
			Message qMessage = new Message(cursor, i);
			String attendeeIdToConsider = qMessage.getMessageConversationAttendeeId();
			// Keeps only the first message per attendee id, e.g. cursor rows with ids A, B, A give
			// two rows, A then B. HashSet accepts null, so every message without an id collapses
			// into one row.
			if (!setOfConversationAttendeeIds.contains(attendeeIdToConsider)){
				setOfConversationAttendeeIds.add(attendeeIdToConsider);
				mListOfMessages.add(qMessage);
			}
		}
		// The cursor can be closed here because the adapter is built from the list, not from the
		// cursor.
		cursor.close();
		
		mConversationAdapter = new MessageConversationArrayAdapter(this, layout, R.layout.list_view_header, mListOfMessages, false, Message.class, mListView);
		
		setListAdapter(mConversationAdapter, "No Conversations available");
		
		// Replaces the listener that ParentActivity.onCreate assigned; this override does not call
		// super, so that folder and ID listener is never attached to this list.
		onListClick = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message qMessage = mListOfMessages.get(position);
				Bundle bundle = new Bundle();
				// The details screen gets the partner's attendee id and uses the conversation name
				// as its title.
				bundle.putString("toAttendeeId", qMessage.getMessageConversationAttendeeId());
				bundle.putString("activity_title", qMessage.getMessageConversationName());
				launchDetailsActivity(bundle, "MessageConversationListing");
				
			}
		};
		
		mListView.setOnItemClickListener(onListClick);
	}
	
	@Override
	protected void styleViews() {}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title){
		// Composing needs a connection; offline, a toast built from the shared prefix string plus
		// this suffix is shown instead.
		if (Globals.isOnline(this)) {
			launchDetailsActivity(new Bundle(), "MessageConversationListing");
		}else{
			Toast.makeText(this, getResources().getString(R.string.missing_required_internet_prefix) + " send a message.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title){
		if (Globals.isOnline(this)) {
			checkingForNewMessages();
			mFactory.retrieveMessages();
		}else{
			Toast.makeText(this, getResources().getString(R.string.missing_required_internet_prefix) + " download latest messages.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void checkingForNewMessages() {
		setProgressBarVisible(true);
	}

	@Override
	protected void finishedCheckingForNewMessages() {
		// Reached from the factory callback through ParentActivity, so the view work is posted
		// with runOnUiThread, which runs it at once if already on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setProgressBarVisible(false); 
				refresh();
			}
		});
	}
	
	@Override
	protected void setProgressBarVisible(final boolean isVisible){
		runOnUiThread(new Runnable() {
			public void run() {
				if (isVisible){
					loadingProgressBar.setVisibility(View.VISIBLE);
					centerMiddleBarButton.setVisibility(View.GONE);
				}else{
					loadingProgressBar.setVisibility(View.GONE);
					centerMiddleBarButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
}
