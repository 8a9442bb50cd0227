/*
 * Shows a dialog in which the user picks whether to share their email, their phone or both with
 * another attendee, adds an optional comment, and passes the choice to the host activity.
 * newInstance stores the target attendee's object id in the arguments, and onCreate reads it back
 * to load the most recent contact share between the current user and that attendee. onCreateView
 * then finds the views, styles them and binds them, in that order. If the earlier share was
 * accepted or declined, its choices and comment fill the form. The Send button checks the choice
 * and calls the listener that onAttach took from the host activity.
 */
package com.dralatix.conference.attendee.details;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class AttendeeShareContactDialogFragment extends QMDialogFragment {

	private static final String TAG = AttendeeShareContactDialogFragment.class.getSimpleName();
	
	private static final int MAX_TWEET_LENGTH_IN_CHARCTERS = 140;
	
	private EditText mContactShareCommentET;
	private Button mButtonSendContactShare;

	private AttendeeShareContactActionListener mActionListener;

	private String mAttendeeIdToShareTo;
	
	private CheckBox mShareEmailCB;
	private CheckBox mSharePhoneCB;

	public static final String FRAGMENT_IDENTIFIER = "post_frag";

	private View mTitleSH;
	private TextView mTitleTV;
	/**
	 * Loaded in onCreate, read once in bindContents to fill the form, and released in onDestroy.
	 */
	private ContactShare mContactSharePrevious;
	
	/**
	 * Implemented by the host activity. It is called only when at least one of the two flags is
	 * true, and the comment arrives exactly as typed, without trimming.
	 */
	public interface AttendeeShareContactActionListener {
		void onShareContact(String comment, boolean shareEmail, boolean sharePhone);
	}
	
	/**
	 * Puts the id in the arguments Bundle rather than in a field, so onCreate can read it under
	 * the same "activeRecordObjectID" key when the fragment is recreated.
	 */
	public static AttendeeShareContactDialogFragment newInstance(Attendee qAttendee) {
		AttendeeShareContactDialogFragment frag = new AttendeeShareContactDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", qAttendee.getObjectId());
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.attendee_share_contact_dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAttendeeIdToShareTo = getArguments().getString("activeRecordObjectID");
		// The lookup is keyed on the current user's attendee id as the sender and the target as
		// the receiver.
		mContactSharePrevious = ContactShare.getMostRecentContactShare(User.getUserAttendeeId(), mAttendeeIdToShareTo);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment must come first, because styleViews and bindContents use the view fields
		// it assigns.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//Resize the dialog when the soft keyboard is shown
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mContactShareCommentET = (EditText)mView.findViewById(R.id.shareContactCommentEditText);
		mTitleSH = mView.findViewById(R.id.dialogTitleSH);
		mTitleTV = (TextView)mView.findViewById(R.id.dialogTitleTV);
		mButtonSendContactShare = (Button)mView.findViewById(R.id.shareContactButton);
		mShareEmailCB = (CheckBox)mView.findViewById(R.id.shareContactShareEmail);
		mSharePhoneCB = (CheckBox)mView.findViewById(R.id.shareContactSharePhone);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setSectionHeaderView(mTitleSH, "Share Contact", QMDefaultStyleSheet.getSectionHeaderTextColor(), QMDefaultStyleSheet.getHeaderTitleSize());
		TextUtility.setText(mTitleTV, "Share Contact");
		// The title is shown through the section header view, so the plain title text view is
		// hidden.
		TextUtility.setViewVisibility(mTitleTV, View.GONE);
		
		
		
		mButtonSendContactShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareContact();
			}
		});
		
		// Only an accepted or declined earlier share fills the form. Any other status leaves the
		// boxes unchecked and the comment empty.
		if(mContactSharePrevious.exists()) {
			ContactShare.CONTACT_SHARE_STATUS status = mContactSharePrevious.getStatus();
			if(status.equals(ContactShare.CONTACT_SHARE_STATUS.accepted) || status.equals(ContactShare.CONTACT_SHARE_STATUS.declined)) {
				mShareEmailCB.setChecked(mContactSharePrevious.getBoolean("shareEmail"));
				mSharePhoneCB.setChecked(mContactSharePrevious.getBoolean("sharePhone"));
				
				// The stored comment is trimmed before it is shown, so "  hi " appears as "hi".
				mContactShareCommentET.setText(mContactSharePrevious.getString("comment").trim());
			} 
		} 
		
		
		
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
		TextUtility.setTextStyle(mTitleTV, QMDefaultStyleSheet.getHeaderTitleSize(), QMDefaultStyleSheet.getSectionHeaderTextColor(), Typeface.NORMAL);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If the activity does not implement the listener, the cast exception is swallowed and
			// mActionListener stays null.
			mActionListener = (AttendeeShareContactActionListener)activity;
		} catch(Exception e) {
		}
	}
		
	
	private void shareContact() {
		String comment = mContactShareCommentET.getText().toString();
		boolean shareEmail = mShareEmailCB.isChecked();
		boolean sharePhone = mSharePhoneCB.isChecked();
		
		// With both boxes unchecked, a toast is shown and nothing is sent. With email only, the
		// listener gets (comment, true, false). The dialog is not dismissed here either way.
		if(shareEmail == false && sharePhone == false) {
			ActivityUtility.showSmartToastMessage(mContext, "You must share at least one contact info.");
		} else{
			mActionListener.onShareContact(comment, shareEmail, sharePhone);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContactSharePrevious != null) {
			mContactSharePrevious.invalidate();
		}
		
	}
}
