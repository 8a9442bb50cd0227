package com.dralatix.conference.attendee;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapterContactExchange;
import com.dralatix.conference.contactExchange.ContactShareDetailsDialogFragment;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

/**
 * Hosts the attendee list and handles contact share actions coming from list rows and the share
 * details dialog.
 */
public class AttendeesFragmentActivity extends QMFragmentActivity implements AttendeeRowCursorAdapterContactExchange.AttendeeListContactShareActionListener, ContactShareDetailsDialogFragment.ContactShareDetailsActionListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.attendee_list);
		setupActivity();
		styleViews();
		bindContents();	
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		
		
	}
	
	@Override
	public void onRightMiddleBarButtonClick(Context c, String buttonTitle) {
		launchSearchView();
		
	}
	@Override
	protected void launchSearchView() {
		launchDetailsActivity(null, "AttendeeSearch");
}
	
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String buttonTitle) {
		launchDetailsActivity(null, "ContactSharesListing");
	}
	
	@Override
	public void onLeftMiddleBarButtonClick(Context c, String buttonTitle) {
	}

	@Override
	public void onViewShareContact(String user_id) {
		// The lookup is keyed by both the row's user and the current user's attendee id.
		ContactShare qContactShare = ContactShare.getMostRecentContactShare(user_id, User.getUserAttendeeId());
		// The dialog opens only when a share record exists, but the record is invalidated either
		// way.
		if(qContactShare.exists()) {
			ContactShareDetailsDialogFragment dialogFrag = ContactShareDetailsDialogFragment.newInstance(qContactShare.getId());
			launchDialog(dialogFrag, ActivityUtility.getObjectTag(dialogFrag));
		}
		qContactShare.invalidate();
	}

	@Override
	public void refresh() {
	}
	
	/**
	 * The dialog is tagged with its object tag so it can later be dismissed by class simple name.
	 */
	private void showProgressDialog(String message) {
		QMDialogFragment dialog = QMProgressDialogFragment.newInstsance(message);
		String dialogFragmentTag = ActivityUtility.getObjectTag(dialog);
		launchDialog(dialog, dialogFragmentTag);
	}

	@Override
	public void onContactShareAccept(final long _id) {
		// The progress dialog stays up for a fixed 3000 ms before the status is written.
		showProgressDialog("Accepting Contact");
		
		// The Handler binds to the calling thread's looper, so the runnable runs on the UI thread.
		Handler qHandler = new Handler();
		qHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// The progress dialog is dismissed before the details dialog, and the toasts
				// report each step.
				AttendeesFragmentActivity.this.dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
				
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"progress closed");
				AttendeesFragmentActivity.this.dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"Accept dialog closed");
				
				ContactShare cs = new ContactShare(_id);
				// A failed save is only logged. Observers are notified in every case, so listeners
				// refresh even when nothing changed.
				try {
					cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.accepted.name());
					cs.save();
				} catch (Exception e) {
					Log.e(ActivityUtility.getObjectTag(AttendeesFragmentActivity.this),"Unable to insert new ContactShare",e);
				}
				// Runs after the try or catch, so the record is invalidated whether or not the
				// save threw.
				cs.invalidate();
				notifyObservers();
			}
		}, 3000);
	}

	@Override
	public void onContactShareDecline(final long _id) {
		// Same flow as accept, but writes the declined status and invalidates the record in a
		// finally block.
		showProgressDialog("Declining Contact");
		
		Handler qHandler = new Handler();
		qHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				AttendeesFragmentActivity.this.dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
				
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"progress closed");
				AttendeesFragmentActivity.this.dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"Decline dialog closed");
				
				ContactShare cs = new ContactShare(_id);
				try {
					cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.declined.name());
					cs.save();
				} catch (Exception e) {
					Log.e(ActivityUtility.getObjectTag(AttendeesFragmentActivity.this),"Unable to insert new ContactShare",e);
				} finally {
					cs.invalidate();
				}
				notifyObservers();
				
			}
		}, 3000);
		
	}

	@Override
	public void onContactShareSpam(final long _id) {
		
		// Same flow as accept and decline, but stores the spam status.
		showProgressDialog("Reporting Spam");
		
		Handler qHandler = new Handler();
		qHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				AttendeesFragmentActivity.this.dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
				
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"progress closed");
				AttendeesFragmentActivity.this.dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
				ActivityUtility.showSmartToastMessage(AttendeesFragmentActivity.this,"Spam dialog closed");
				
				ContactShare cs = new ContactShare(_id);
				try {
					cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.spam.name());
					cs.save();
				} catch (Exception e) {
					Log.e(ActivityUtility.getObjectTag(AttendeesFragmentActivity.this),"Unable to insert new ContactShare",e);
				} finally {
					cs.invalidate();
				}
				notifyObservers();
				
			}
		}, 3000);
		
	}

}
