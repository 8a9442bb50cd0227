/*
 * Hosts the contact shares list fragment and the share details dialog, acting as the listener for
 * both. A tap in the list opens the dialog with the share's id. Each answer from the dialog goes
 * through setStatus, which closes the dialog, saves the status and then calls notifyObservers so
 * the list can update.
 */
package com.dralatix.conference.contactExchange;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.utility.ActivityUtility;

/**
 * Detail "ContactSharesListing": hosts the list of contact shares still pending to the user; a
 * tap opens the share's details dialog, whose accept, decline and spam answers set the share's
 * status and refresh the list.
 */
public class ContactSharesFragmentActivity extends QMFragmentActivity implements ContactSharesFragment.ContactSharesListActionListener, ContactShareDetailsDialogFragment.ContactShareDetailsActionListener {

	private static final String TAG = ContactSharesFragmentActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_share);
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
	public void refresh() {
	}

	@Override
	public void onContactShareListClick(long contactShareId) {
		ContactShareDetailsDialogFragment dialogFrag = ContactShareDetailsDialogFragment.newInstance(contactShareId);
		// The dialog is shown under the tag that ActivityUtility.getObjectTag gives for it.
		launchDialog(dialogFrag, ActivityUtility.getObjectTag(dialogFrag));
	}

	@Override
	public void onContactShareAccept(long contactShareId) {
		setStatus(contactShareId, ContactShare.CONTACT_SHARE_STATUS.accepted);
	}

	@Override
	public void onContactShareDecline(long contactShareId) {
		setStatus(contactShareId, ContactShare.CONTACT_SHARE_STATUS.declined);
	}

	@Override
	public void onContactShareSpam(long contactShareId) {
		setStatus(contactShareId, ContactShare.CONTACT_SHARE_STATUS.spam);
	}

	/**
	 * Saves the answer, closes the details dialog and lets the list drop the answered share.
	 */
	private void setStatus(long contactShareId, ContactShare.CONTACT_SHARE_STATUS status) {
		// The dialog is dismissed before the save, so it closes even when saving fails.
		dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
		// Loads the share by its row id so that only its status changes.
		ContactShare cs = new ContactShare(contactShareId);
		try {
			// The status is stored as the enum constant's name, e.g. "accepted" or "spam".
			cs.setValue(ContactShare.Status, status.name());
			cs.save();
		} catch (Exception e) {
			Log.e(TAG, "Unable to save the ContactShare", e);
		} finally {
			// Invalidated in finally, so the record is released whether or not the save succeeds.
			cs.invalidate();
		}
		// Runs in every case, so the list refreshes even after a failed save.
		notifyObservers();
	}
}
