/*
 * Shows one attendee, loaded from the id in the fragment's arguments, and wires up the viewer's
 * actions: email and phone links, messaging, meeting invites and contact sharing. onCreate loads
 * the Attendee, then onCreateView finds the views, styles them and binds data in that order, since
 * binding reads both the attendee and the view fields. The host activity supplies the action
 * listener and the text callback through onAttach. Contact-share queries are opened and
 * invalidated within one binding pass, and the attendee is invalidated in onDestroy.
 */
package com.dralatix.conference.attendee.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity2;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailsFragment extends QMFragment {
	
	/**
	 * Set in onCreate and read by setupFragment and bindContents, so it must exist before
	 * onCreateView runs.
	 */
	protected Attendee mAttendee;
	protected AttendeeDetailsActionListener mAttendeeActionListener;
	private TextUtility.TextUtilsCallback mTextUtilsCallback;
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected TextView mAddressTextView;
	
	protected TextView mEmailLabelTextView;
	protected TextView mEmailTextView;
	protected TextView mPhoneLabelTextView;
	protected TextView mPhoneTextView;
	protected Button mSendMessageButton;
	//when clicked, asks the listener to show the share contact screen
	protected Button mShareContactButton;
	//when clicked, asks the listener to show the share contact that the other attendee has sent.
	protected Button mViewShareContactButton;
	protected Button mInviteToMeetingButton;
	//comment of the most recently accepted contact share: header and text view
	protected View mContactShareCommentSH;
	protected TextView mContactShareCommentTV;
	
	/**
	 * Stores the id under the key that onCreate reads back, so the fragment can be rebuilt from
	 * its arguments alone.
	 */
	public static AttendeeDetailsFragment newInstance(String id){
		AttendeeDetailsFragment frag = new AttendeeDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", id);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			// Both casts share one try block: if the first cast fails, the second is skipped and
			// both fields stay null, with only a printed stack trace.
			mAttendeeActionListener = (AttendeeDetailsActionListener)activity;
			mTextUtilsCallback = (TextUtility.TextUtilsCallback)activity;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String attendeeId = getArguments().getString("activeRecordObjectID");
		mAttendee = new Attendee(attendeeId);
	}
	/**
	 * Read by QMFragment.onCreate; AttendeeDetailsWithPhotoFragment returns its photo layout.
	 */
	@Override
	protected int getFragmentLayout(){
		return R.layout.attendee_details_fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are found first because styleViews and bindContents both act on the fields that
		// setupFragment assigns.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mAttendee != null){
			mAttendee.invalidate();
		}
	}
	
	@Override
	protected void setupFragment(View view){
		super.setupFragment(view);
		mNameTextView = (TextView) view.findViewById(R.id.attendeeDetailsName);
		mTitleTextView = (TextView) view.findViewById(R.id.attendeeDetailsTitle);
		mCompanyTextView = (TextView) view.findViewById(R.id.attendeeDetailsCompany);
		mAddressTextView = (TextView) view.findViewById(R.id.attendeeDetailsAddress);
		
		mEmailLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmailLabel);
		mEmailTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmail);
		mPhoneLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhoneLabel);
		mPhoneTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhone);
		mSendMessageButton = (Button) view.findViewById(R.id.attendeeDetailsButtonSendMessage);
		mShareContactButton = (Button) view.findViewById(R.id.attendeeDetailsButtonShareContact);
		mViewShareContactButton = (Button) view.findViewById(R.id.attendeeDetailsButtonViewShareContact);
		mInviteToMeetingButton = (Button) view.findViewById(R.id.attendeeDetailsButtonInviteToMeeting);
		mContactShareCommentSH = view.findViewById(R.id.attendeeDetailsContactShareSH);
		mContactShareCommentTV = (TextView) view.findViewById(R.id.attendeeDetailsContactShareCommentTextView);
		// With messaging off app-wide, the button is removed here, before bindContents decides
		// whether it is enabled.
		if(Globals.SETTINGS.MESSAGING_TYPE_OPTION == Message.MESSAGING_TYPE.none){
			mSendMessageButton.setVisibility(View.GONE);
		}
		//if the user sees the activity, themselves, then we will not add an "invite to meeting" button to themself.
		// Either meeting pager (the one ParentDetailsActivity checks, or the newer one) offers meetings.
		if((Globals.componentsContain(MyScheduleAndMeetingPagerActivity.class) || Globals.componentsContain(MyScheduleAndMeetingPagerActivity2.class)) && !TextUtils.equals(User.getUserAttendeeId(), mAttendee.getString("attendeeId"))){
			mInviteToMeetingButton.setVisibility(View.VISIBLE);
			mInviteToMeetingButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", mAttendee.getId());
					launchDetailsActivity(bundle, "QuickMeetingNew");
				}
				
			});
		}else{
			mInviteToMeetingButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void bindContents(){
		super.bindContents();
		
		TextUtility.setText(mNameTextView, mAttendee.getFullName());
		TextUtility.setText(mTitleTextView, mAttendee.getString("title"));
		TextUtility.setText(mCompanyTextView, mAttendee.getString("company"));
		TextUtility.setText(mAddressTextView, mAttendee.getFullAddress());
		// The address text is still filled in, but the row is hidden right after, so it never
		// shows here.
		mAddressTextView.setVisibility(View.GONE);
		
		final String email = mAttendee.getString("email");
		final String phone = mAttendee.getString("phone");


		// Three outcomes: allowEmail true with an email gives a tappable link in the secondary
		// colour, allowEmail true with an empty or null email shows the unavailable string, and
		// allowEmail false shows the fixed privacy text. The phone row below follows the same
		// pattern.
		if(mAttendee.getBoolean("allowEmail")){
			if(TextUtils.isEmpty(email)){
				TextUtility.setText(mEmailTextView, getResources().getString(R.string.attendeeEmailUnavailable));	
			}else{
				TextUtility.setClickableEmailTextView(mEmailTextView, email, email, QMDefaultStyleSheet.getSecondaryColor(), mContext, true, mTextUtilsCallback);
			}
		}else{
            mEmailTextView.setText("Privacy settings on");
		}
		
		if(mAttendee.getBoolean("allowPhone")){
			if(TextUtils.isEmpty(phone)){
				TextUtility.setText(mPhoneTextView, getResources().getString(R.string.attendeePhoneNumberUnavailable));	
			}else{
				TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, phone, phone, QMDefaultStyleSheet.getSecondaryColor(), mContext, true, false, mTextUtilsCallback);
			}
		}else{
			mPhoneTextView.setText("Privacy settings on");
		}
		
		// Without allowMessage the button stays in place but disabled, unless setupFragment
		// already hid it.
		if(mAttendee.getBoolean("allowMessage")){
			ActivityUtility.setMessageButtonOnClickListener(mContext, mSendMessageButton, mAttendee);
		}else{
			mSendMessageButton.setEnabled(false);
		}
		setContactShareContents();
	}
	/**
	 * Runs three lookups in turn: the user's latest share to this attendee sets the share button's
	 * label and enabled state, the attendee's latest accepted share to the user fills the comment
	 * box, and the attendee's latest share to the user picks which share button shows. Later steps
	 * can override earlier visibility, and the final self check overrides everything.
	 */
	private void setContactShareContents(){
		if (mShareContactButton != null) {
			// set Share Contact button or 'Share Pending'
			ContactShare qContactShare = ContactShare.getMostRecentContactShare(User.getUserAttendeeId(), mAttendee.getObjectId());
			// Stays true when no share exists or the status matches no branch, leaving the button
			// enabled with its layout label.
			boolean enableShareButton = true;
			if (qContactShare.exists()) {
				ContactShare.CONTACT_SHARE_STATUS status = qContactShare.getStatus();
				
				// Example: a pending share the user sent relabels the button "Share Pending" and
				// disables it, while an accepted or declined one lets the user share again.
				if (status.equals(ContactShare.CONTACT_SHARE_STATUS.pending)) {
					TextUtility.setText(mShareContactButton, "Share Pending");
					enableShareButton = false;
				} else if (status.equals(ContactShare.CONTACT_SHARE_STATUS.accepted)) {
					TextUtility.setText(mShareContactButton, "Share Contact");
					enableShareButton = true;
				} else if (status.equals(ContactShare.CONTACT_SHARE_STATUS.declined)) {
					TextUtility.setText(mShareContactButton, "Share Contact");
					enableShareButton = true;
				} else if (status.equals(ContactShare.CONTACT_SHARE_STATUS.spam)) {
					// The visibility pass below may show the button again, still disabled, unless
					// the attendee's share to the user is spam or pending.
					TextUtility.setViewVisibility(mShareContactButton, View.GONE);
					enableShareButton = false;					
				}
			}
			mShareContactButton.setEnabled(enableShareButton);
			mShareContactButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mAttendeeActionListener.onShowShareContact();
				}
			});
			qContactShare.invalidate();
		}
		
		// set Comment Box to most recently received Share Contact from the viewed Attendee
		ContactShare qContactShareMostRecentlyAccepted = ContactShare
				.getMostRecentContactShareAccepted(mAttendee.getObjectId(), User.getUserAttendeeId());
		
		// The direction is the reverse of the lookup above: the viewed attendee is the sender and
		// the user the receiver. With no accepted share, both the header and the text are hidden.
		if (qContactShareMostRecentlyAccepted.exists()) {
			TextUtility.setSectionHeaderView(mContactShareCommentSH, "Contact Share Comments", QMDefaultStyleSheet.getSectionHeaderTextColor(), QMDefaultStyleSheet.getDefaultTextSize());
			TextUtility.setText(mContactShareCommentTV, qContactShareMostRecentlyAccepted.getString("comment"));
		} else {
			TextUtility.setViewVisibility(View.GONE, mContactShareCommentSH, mContactShareCommentTV);
		}
		qContactShareMostRecentlyAccepted.invalidate();
		
		// view contact
		ContactShare qContactShareWithMe = ContactShare
				.getMostRecentContactShare(mAttendee.getObjectId(), User.getUserAttendeeId());
		// A pending share from the attendee swaps in the view button, wired to onViewShareContact,
		// while spam hides both buttons, and any other status, or no share at all, shows only the
		// share button.
		if (qContactShareWithMe.exists()) {
			if (qContactShareWithMe.getStatus() == ContactShare.CONTACT_SHARE_STATUS.pending) {
				setShareContactVisibility(false);
				mViewShareContactButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mAttendeeActionListener.onViewShareContact();
					}
				});
			} else if (qContactShareWithMe.getStatus() == ContactShare.CONTACT_SHARE_STATUS.spam){
				//never show contact share if marked as spam
				TextUtility.setViewVisibility(View.GONE, mShareContactButton, mViewShareContactButton);
			} else {
				setShareContactVisibility(true);
			}
		} else {
			setShareContactVisibility(true);
		}
		qContactShareWithMe.invalidate();
		
		//never show contact share options if Attendee is user
		if(mAttendee.getObjectId().equals(User.getUserAttendeeId())){
			// This runs last, so it overrides every visibility set above: a user viewing their own
			// record never sees share buttons.
			TextUtility.setViewVisibility(View.GONE, mShareContactButton, mViewShareContactButton);
		}
	}
	private void setShareContactVisibility(boolean showShareContact) {
		if (showShareContact) {
			TextUtility.setViewVisibility(mViewShareContactButton,View.GONE);
			TextUtility.setViewVisibility(mShareContactButton,View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mViewShareContactButton,View.VISIBLE);
			TextUtility.setViewVisibility(mShareContactButton,View.GONE);
		}
	}
	@Override
	protected void styleViews(){
		TextUtility.setTextStylePrimary(mNameTextView);
		TextUtility.setTextStyleSecondary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mCompanyTextView);
		
		TextUtility.setTextStyleSecondary(mEmailLabelTextView);
		TextUtility.setTextStyleSecondary(mEmailTextView);
		TextUtility.setTextStyleSecondary(mPhoneLabelTextView);
		TextUtility.setTextStyleSecondary(mPhoneTextView);
		TextUtility.setTextStyleSecondary(mAddressTextView);
		
		
		TextUtility.setTextStyleSecondary(mContactShareCommentTV);
	}
	/**
	 * Implemented by the host activity, which onAttach casts to this type; the fragment only
	 * forwards clicks and handles neither action itself.
	 */
	public interface AttendeeDetailsActionListener{
		/**
		 * Called when the share contact button is clicked
		 */
		void onShowShareContact();
		/**
		 * Called when the view share contact button is clicked
		 */
		void onViewShareContact();
	}
}
