/*
 * Dialog fragment that shows one incoming contact share, loaded by the record id given to
 * newInstance: the sender's name, the comment, and which details were shared. The Accept, Decline
 * and Spam buttons only pass the share id to the host activity, which is expected to implement
 * ContactShareDetailsActionListener. onCreate loads the record. onCreateView then calls
 * setupFragment to find the views, and afterwards bindContents fills them, which needs the views
 * already found.
 */
package com.dralatix.conference.contactExchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.utility.TextUtility;

public class ContactShareDetailsDialogFragment extends QMDialogFragment {
	
	/**
	 * Stores the id under ID in the arguments, which onCreate reads to load the share.
	 */
	public static ContactShareDetailsDialogFragment newInstance(long contactShareRecordId) {
		ContactShareDetailsDialogFragment frag = new ContactShareDetailsDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("ID", contactShareRecordId);
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * Section header views, labelled in bindContents.
	 */
	protected View mTitleSH;
	protected View mDetailsSH;
	
	protected TextView mAttendeeNameTV;
	protected TextView mCommentTV;
	protected CheckBox mShareEmailCB;
	protected CheckBox mSharePhoneCB;
	
	protected Button mButtonAccept;
	protected Button mButtonDecline;
	protected Button mButtonSpam;
	
	/**
	 * Set by casting the host activity in onAttach; if the cast fails the exception is only
	 * printed and this stays null.
	 */
	protected ContactShareDetailsActionListener mDetailsActionListener;
	
	public interface ContactShareDetailsActionListener {
		void onContactShareAccept(long contactShareId);
		void onContactShareDecline(long contactShareId);
		void onContactShareSpam(long contactShareId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mDetailsActionListener = (ContactShareDetailsActionListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loaded in onCreate from the ID argument and read by bindContents.
	 */
	protected ContactShare mContactShare;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.contact_share_details_dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long contactShareRecordId = getArguments().getLong("ID");
		mContactShare = new ContactShare(contactShareRecordId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is read after the base call, so the base call must set it before setupFragment
		// looks up views in it.
		super.onCreateView(inflater, container, savedInstanceState);
		
		setupFragment(mView);
		styleViews();
		bindContents();
		
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		
		mTitleSH = view.findViewById(R.id.dialogTitleSH);
		mDetailsSH = view.findViewById(R.id.dialogDetailsSH);
		
		mAttendeeNameTV = (TextView)view.findViewById(R.id.attendeeNameTextView);
		mCommentTV = (TextView)view.findViewById(R.id.shareContactCommentTextView);
		mShareEmailCB = (CheckBox)view.findViewById(R.id.shareContactShareEmail);
		mSharePhoneCB = (CheckBox)view.findViewById(R.id.shareContactSharePhone);
		
		mButtonAccept = (Button)view.findViewById(R.id.shareContactAcceptButton);
		mButtonDecline = (Button)view.findViewById(R.id.shareContactDeclineButton);
		mButtonSpam = (Button)view.findViewById(R.id.shareContactSpamButton);
		
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		// The share's senderId picks the attendee whose full name is shown.
		Attendee qAttendee = new Attendee(mContactShare.getString("senderId"));
		
		TextUtility.setSectionHeaderView(mTitleSH, "Attendee Sharing Contact", QMDefaultStyleSheet.getSectionHeaderTextColor(), QMDefaultStyleSheet.getHeaderTitleSize());
		TextUtility.setSectionHeaderView(mDetailsSH, "Share Contact Info", QMDefaultStyleSheet.getSectionHeaderTextColor(), QMDefaultStyleSheet.getHeaderTitleSize());
		
		// The checkboxes only show what the sender chose, so they are disabled.
		mShareEmailCB.setEnabled(false);
		mSharePhoneCB.setEnabled(false);
		
		TextUtility.setText(mAttendeeNameTV, qAttendee.getFullName());
		TextUtility.setText(mCommentTV, mContactShare.getString("comment"));
		mShareEmailCB.setChecked(mContactShare.getBoolean("shareEmail"));
		mSharePhoneCB.setChecked(mContactShare.getBoolean("sharePhone"));
		
		// Each listener captures the share's record id when the dialog is bound.
		mButtonAccept.setOnClickListener(getButtonAcceptOnClickListener(mContactShare.getId()));
		mButtonDecline.setOnClickListener(getButtonDeclineOnClickListener(mContactShare.getId()));
		mButtonSpam.setOnClickListener(getButtonSpamOnClickListener(mContactShare.getId()));
		
		qAttendee.invalidate();
		
	}
	
	protected View.OnClickListener getButtonAcceptOnClickListener(final long _id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsActionListener.onContactShareAccept(_id);
			}
		};
	}
	protected View.OnClickListener getButtonDeclineOnClickListener(final long _id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsActionListener.onContactShareDecline(_id);
			}
		};
	}
	protected View.OnClickListener getButtonSpamOnClickListener(final long _id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsActionListener.onContactShareSpam(_id);
			}
		};
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
	}
}
