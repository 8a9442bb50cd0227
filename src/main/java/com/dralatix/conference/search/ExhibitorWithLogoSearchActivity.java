/*
 * Runs an exhibitor search screen on SearchActivity with three scopes: company (0), country (1)
 * and product origin (2), kept in the inherited mCurrentState. onCreate takes the starting scope
 * from the intent. The scope button lists all three. Choosing one updates the hint, clears the
 * query and passes the code to the ExhibitorRowCursorAdapterWithLogo that setupAdapters installs.
 * Tapping a row opens exhibitor details by row id.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class ExhibitorWithLogoSearchActivity extends SearchActivity{

    public static final int SEARCH_COMPANY = 0;
    public static final int SEARCH_COUNTRY = 1;
    public static final int SEARCH_LOCATION = 2;
    
    private static final String HINT_SEARCH_COMPANY = "Search";
    private static final String HINT_SEARCH_COUNTRY = "Search Country";
    private static final String HINT_SEARCH_PRODUCT_ORIGIN = "Search Product Origin";
    
    private Cursor mCursor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int searchIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            // An index other than 0, 1 or 2 sets no hint but is still stored in mCurrentState. The
            // adapter's search type is not set from the intent at all.
            switch(searchIndex) {
                case SEARCH_COMPANY:
                    mSearchEditText.setHint(HINT_SEARCH_COMPANY);
                    break;
                case SEARCH_COUNTRY:
                    mSearchEditText.setHint(HINT_SEARCH_COUNTRY);
                    break;
                case SEARCH_LOCATION:
                    mSearchEditText.setHint(HINT_SEARCH_PRODUCT_ORIGIN);
                    break;
            }
            mCurrentState = searchIndex;
        } else {
            mSearchEditText.setHint(HINT_SEARCH_COMPANY);
            mCurrentState = SEARCH_COMPANY;
        }
    }
    
    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // The list's row id travels under "ID" to the "ExhibitorDetails" component.
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "ExhibitorDetails");
            }
        };
        return onListClick;
    }
    

    
    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A fresh popup per tap is kept in currentQuickActionBar so the item handlers can
                // dismiss it.
                QuickAction qa = new QuickAction (v);
                currentQuickActionBar = qa;

                //add the action items
                qa.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY, SEARCH_COMPANY));
                qa.addActionItem(buildActionItem("Country", HINT_SEARCH_COUNTRY, SEARCH_COUNTRY));
                // "Product Origin" uses SEARCH_LOCATION, code 2, the code onCreate maps to the
                // same hint.
                qa.addActionItem(buildActionItem("Product Origin", HINT_SEARCH_PRODUCT_ORIGIN, SEARCH_LOCATION));

                qa.show();
                
            }
        });
    }
    
    /**
     * Each handler captures its hint and code. Choosing "Country" sets the hint to "Search
     * Country", empties the query and dismisses the popup. It then sets the state and the
     * adapter's search type to 1.
     */
    private ActionItem buildActionItem(String actionTitle, final String searchHint, final int searchState) {
        ActionItem item = new ActionItem();
        item.setTitle(actionTitle);
        item.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mSearchEditText.setHint(searchHint);
                mSearchEditText.setText("");
                currentQuickActionBar.dismiss();
                mCurrentState = searchState;
                // The cast requires mCurrentAdapter to still be the
                // ExhibitorRowCursorAdapterWithLogo made in setupAdapters.
                ExhibitorRowCursorAdapterWithLogo adapter = (ExhibitorRowCursorAdapterWithLogo) mCurrentAdapter;
                adapter.setSearchType(searchState);
            }});
        return item;
    }
    
    @Override
    public void setupAdapters() {
        // Rows show the booth number; the adapter's search type starts at 0, company.
        mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, ExhibitorRowCursorAdapterWithLogo.SHOW_NAME_WITH_BOOTH_NUMBER);
    }

    @Override
    protected void bindContents() {
        
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cursor is closed afterwards, and only if it was
        // assigned.
        super.onDestroy();
        if(mCursor != null)
            mCursor.close();
    }
}
