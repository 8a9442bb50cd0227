package com.dralatix.twitter;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.qmactivity.QMListActivity;

public class TwitterFeedActivity extends QMListActivity {

	@SuppressWarnings("unused")
	private static final String TAG = TwitterFeedActivity.class.getSimpleName();

	/**
	 * This activity only forwards: it finishes itself and opens the main Twitter screen, passing
	 * along its own extras (the component) and any saved state as extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		Intent i = new Intent(this, TwitterMainFragmentActivity.class);
		i.putExtras(getIntent());
		if(savedInstanceState != null) {
			i.putExtras(savedInstanceState);
		}
		startActivity(i);
	}

	@Override
	protected void bindListViewContents(int startPostion) {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}
}
