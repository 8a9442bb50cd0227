/*
 * Shows the info booth list: sticky list layout, shared activity setup, then rows bound with the
 * info booth row layout.
 */
package com.dralatix.conference.infobooth;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class InfoBoothsActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        bindListViewContents(R.layout.info_booth_row);
    }




}
