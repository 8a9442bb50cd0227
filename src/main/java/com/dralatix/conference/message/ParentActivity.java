/*
 * Base for the message screens: it registers them as the shared MessageFactory's callback and
 * handles the toolbar buttons and list clicks. The center button starts a fetch only when online,
 * calling the subclass's checkingForNewMessages before retrieveMessages. Success and failure both
 * end in the subclass's finishedCheckingForNewMessages. onResume registers the screen as the
 * callback again, so results go to the message screen that resumed last.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.MessageSearchActivity;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Base class for the message activities. Handles retrieving messages, the
 * list item clicks and the shared toolbar actions.
 * 
 */
public abstract class ParentActivity extends QMListActivity implements MessageFactory.MessageFactoryCallBack {

	public MessageFactory mFactory;
	protected Button composeButton;
	/**
	 * Set by subclasses; it is sent with row clicks and, when not empty, with searches.
	 */
	protected String folder;
	protected Button refreshButton;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// This screen becomes the factory's callback and its attendee id is used for the stored
		// timestamp.
		mFactory = MessageFactory.defaultFactory(this, this, User.getUserAttendeeId());
	
		// The default row click opens message details with the row id and the current folder.
		onListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				bundle.putString("folder", folder);
				ParentActivity.this.launchDetailsActivity(bundle, "MessageDetails");
			}
		};
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Another message screen may have taken the shared factory's callback while this one was
		// paused; this takes it back.
		mFactory.setCallback(this);
	}
	@Override
	protected void setupActivity(){
		super.setupActivity();
		
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
	@Override
	protected void bindListViewContents(final int layout) {
		// Subclasses that call super get the default row listener; an override without super keeps
		// its own.
		mListView.setOnItemClickListener(onListClick);
	}
	
	
	@Override
	protected void launchSearchView() {
		Intent messageSearchIntent = new Intent(this, MessageSearchActivity.class);
		Bundle bundle = new Bundle();
		// With no folder set, the folder key is left out of the search bundle.
		if (!TextUtils.isEmpty(folder)){
			bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
		}
		messageSearchIntent.putExtras(bundle);
		this.startActivity(messageSearchIntent);
	}
	/**
	 * Failure and success lead to the same hook; the message list argument is not used.
	 */
	@Override
	public void failedToRetrieveMessages(ArrayList<Message> messages) {
		finishedCheckingForNewMessages();
	}
	@Override
	public void finishedRetrievingMessages(ArrayList<Message> messages) {
		finishedCheckingForNewMessages();
	}
	
	abstract protected void checkingForNewMessages();
	
	abstract protected void finishedCheckingForNewMessages();
	
	@Override
	protected void setProgressBarVisible(final boolean isVisible){
		runOnUiThread(new Runnable() {
			public void run() {
				if (isVisible){
					loadingProgressBar.setVisibility(View.VISIBLE);
					TextUtility.setViewVisibility(centerMiddleBarButton, View.GONE);
				}else{
					loadingProgressBar.setVisibility(View.GONE);
					TextUtility.setViewVisibility(centerMiddleBarButton, View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title){
		Bundle bundle = new Bundle();
		// The compose screen receives this screen's component index.
		bundle.putInt("component_index", getComponentIndex());
		launchDetailsActivity(bundle, "MessageComposeView");
	}
	
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title){
		// checkingForNewMessages runs first so the spinner shows before the request goes out.
		if (Globals.isOnline(this)) {
			checkingForNewMessages();
			mFactory.retrieveMessages();
		}else{
			Toast.makeText(this, getResources().getString(R.string.missing_required_internet_prefix) + " download latest messages.", Toast.LENGTH_SHORT).show();
		}
	}
}
