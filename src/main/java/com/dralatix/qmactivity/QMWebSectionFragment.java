/*
 * Shows the same web content as its parent, with a section header above it titled from the
 * activity_title argument, refilled after every content bind.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment {


    protected View mSectionHeader;

    public static QMWebSectionFragment newInstance(Context context, Bundle arguments) {
        QMWebSectionFragment fragment = new QMWebSectionFragment();
        fragment.mContext = context;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwrites the parent's layout; this layout must still contain the parent's WebView id.
        mLayout = R.layout.qmwebview_info_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        mSectionHeader = view.findViewById(R.id.qmWebViewHeaderSection);

    }

    @Override
    protected void styleViews() {}

    @Override
    protected void bindContents() {
        super.bindContents();

        String activityTitle = getArguments().getString("activity_title");

        // The header size is the default plus 3, so 15 + 3 = 18.
        TextUtility.setSectionHeaderView(mSectionHeader, activityTitle, QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize() + 3, 0 , 0);

    }


}
