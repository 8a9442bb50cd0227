/*
 * Runs an exhibitor search screen on SearchActivity with scope codes 0 to 4, kept in the inherited
 * mCurrentState. onCreate picks the starting scope from the intent. setupAdapters installs an
 * ExhibitorRowCursorAdapterWithLogo as mCurrentAdapter. The scope button opens a popup whose items
 * change the hint and state and pass the code to that adapter. Tapping a row opens exhibitor
 * details by row id.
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

public class ExhibitorSearchActivity extends SearchActivity{

    /**
     * Codes are read from the intent under QMBundleKeys.SEARCH_INDEX and passed to the adapter's
     * setSearchType; the scope menu offers only SEARCH_COMPANY and SEARCH_CATEGORY.
     */
    public static final int SEARCH_COMPANY = 0;
    public static final int SEARCH_COUNTRY = 1;
    public static final int SEARCH_LOCATION = 2;
    public static final int SEARCH_BOOTH_NUMBER = 3;
    public static final int SEARCH_CATEGORY = 4;
    
    private static final String HINT_SEARCH_COMPANY = "Search";
    private static final String HINT_SEARCH_COUNTRY = "Search Country";
    private static final String HINT_SEARCH_PRODUCT_ORIGIN = "Search Product Origin";
    private static final String HINT_SEARCH_BOOTH_NUMBER = "Search Booth No.";
    private static final String HINT_SEARCH_CATEGORY = "Search Category";
    
    private Cursor mCursor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int searchIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            // An index outside 0 to 4 matches no case, so the hint is left as it was while
            // mCurrentState still takes the index; 7, for example, leaves the hint and sets the
            // state to 7.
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
                case SEARCH_BOOTH_NUMBER:
                    mSearchEditText.setHint(HINT_SEARCH_BOOTH_NUMBER);
                    break;
                case SEARCH_CATEGORY:
                    mSearchEditText.setHint(HINT_SEARCH_CATEGORY);
                    break;
            }
            // Only mCurrentState is set from the intent; the adapter's search type changes only
            // when a scope menu item is chosen.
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
                // The row id reported by the list goes under the key "ID" to the
                // "ExhibitorDetails" component; the position is not used.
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
                // A new popup is built on every tap and stored in currentQuickActionBar, so the
                // handlers from buildActionItem can dismiss it.
                QuickAction qa = new QuickAction (v);
                currentQuickActionBar = qa;

                //add the action items
                qa.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY, SEARCH_COMPANY));
                qa.addActionItem(buildActionItem("Category", HINT_SEARCH_CATEGORY, SEARCH_CATEGORY));

                qa.show();
                
            }
        });
    }

    
    /**
     * Each item's handler captures its hint and code. Choosing "Category" sets the hint to "Search
     * Category", empties the query and closes the popup. It then sets mCurrentState and the
     * adapter's search type to 4.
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
                // The cast holds only while mCurrentAdapter is the adapter made in setupAdapters;
                // any other type there raises ClassCastException.
                ExhibitorRowCursorAdapterWithLogo adapter = (ExhibitorRowCursorAdapterWithLogo) mCurrentAdapter;
                adapter.setSearchType(searchState);
            }});
        return item;
    }
    
    
    @Override
    public void setupAdapters() {
        mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, SEARCH_COUNTRY);
    }

    
    


    @Override
    protected void bindContents() {
        
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed, if assigned, before super.onDestroy runs.
        if(mCursor !=null)
			mCursor.close();
        super.onDestroy();
    }
    
    
}
