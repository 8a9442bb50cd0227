/*
 * Base list screen for sponsors. On creation it installs a row-click listener that passes the
 * clicked row's id to the "SponsorDetails" screen. Its search action opens SponsorSearchActivity
 * with no transition animation. The binding and styling hooks are left empty for subclasses to
 * fill.
 */
package com.dralatix.conference.sponsor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.search.SponsorSearchActivity;
import com.dralatix.qmactivity.QMListActivity;

public class ParentActivity extends QMListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is assigned during onCreate, so subclasses that call super.onCreate first
        // find it set before they bind their list.
        onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // ParentDetailsActivity reads this value back with getLong("ID"), so the key must
                // stay the same on both sides.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "SponsorDetails");
            }
        };

    }

    @Override
    protected void setBackground() {
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void bindListViewContents(int rowView) {
    }

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected String[] getAnalyticsDisappearingParams() {
		return new String[]{""};
	}

    @Override
    protected void launchSearchView() {
        Intent i = new Intent(ParentActivity.this,SponsorSearchActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }
}
