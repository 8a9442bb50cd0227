/*
 * List fragment showing the logged-in user's contact shares that have not been responded to, one
 * contact_share_row per share. A tap passes the row id to the host activity through
 * ContactSharesListActionListener, set in onAttach, and the list reloads through refresh on every
 * onStart and every bindContents.
 */
package com.dralatix.conference.contactExchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.contactExchange.adapter.ContactShareCursorAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.User;

public class ContactSharesFragment extends QMListFragment {
	
	public interface ContactSharesListActionListener {
		void onContactShareListClick(long contactShareId);
	}
	
	protected ContactSharesListActionListener mActionListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement the interface, the exception is only printed
			// and the listener stays null.
			mActionListener = (ContactSharesListActionListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the row layout is in place before onStart refreshes the list.
		mRowLayout = R.layout.contact_share_row;
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the cursor row id, passed on as the contact share id.
				mActionListener.onContactShareListClick(id);
			}
		};
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	
	@Override
	protected void bindListViewContents(int layout) {
		mCursor = ContactShare.getUnrespondedContactShares(User.getUserAttendeeId());
		ContactShareCursorAdapter adapter = new ContactShareCursorAdapter(mContext, mCursor, layout, true);
		setListAdapter(adapter, R.drawable.image_attendee_default, "No Contact Shares", null);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		refresh();
	}
}
