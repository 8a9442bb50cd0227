/*
 * Searches one folder's messages by sender (1), recipient (2), subject (3) or contents (4).
 * setupAdapters creates a MessageRowCursorAdapter with the default "Inbox" folder, and it must
 * exist before onCreate's own body, which uses it. onCreate then applies the intent's folder and
 * starting code to that adapter. The scope popup offers codes 1 to 3 and pushes the choice into
 * mCurrentState and the adapter, so contents search is reachable only through the intent. Tapping
 * a row opens message details with the row id and folder.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.MessageRowCursorAdapter;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class MessageSearchActivity extends SearchActivity{

    private static final String TAG = MessageSearchActivity.class.getSimpleName();
    
    private static final String SEARCH_HINT_BY_SUBJECT = "Search by Subject";
    private static final String SEARCH_HINT_BY_CONTENTS = "Search by Message Contents";
    private static final String SEARCH_HINT_BY_RECIPIENT = "Search by Recipient";
    private static final String SEARCH_HINT_BY_SENDER = "Search";

    private static final String SEARCH_TITLE_BY_CONTENTS = "Message contents";
    private static final String SEARCH_TITLE_BY_RECIPIENT = "To";
    private static final String SEARCH_TITLE_BY_SUBJECT = "Subject";
    private static final String SEARCH_TITLE_BY_SENDER = "From";
    
    /**
     * Starts as "Inbox" for setupAdapters and holds the intent's folder after onCreate. It is sent
     * with every details launch under "folder".
     */
    private String mFolderType = "Inbox";
    
    protected MessageRowCursorAdapter messageRowAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getString gives null for a missing key; isEmpty turns both null and "" into "Inbox".
            mFolderType = bundle.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER);
            if(TextUtils.isEmpty(mFolderType)) {
                mFolderType = "Inbox";
            }
            // This relies on messageRowAdapter already existing, which means setupAdapters must
            // have run inside super.onCreate, with the default "Inbox" folder; the folder and the
            // search type are therefore set on the adapter here.
            messageRowAdapter.setFolderType(mFolderType);
            // An absent key gives the folder's default, as in setupAdapters: sender (1) for Inbox,
            // recipient (2) otherwise. Unknown values fall to the default branch, 1 (sender).
            int searchIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX, mFolderType.equals("Inbox") ? 1 : 2);
            // 1 = sender, 2 = recipient, 3 = subject, 4 = contents
            switch(searchIndex) {
                case 1:
                    mSearchEditText.setHint(SEARCH_HINT_BY_SENDER);
                    break;
                case 2:
                    mSearchEditText.setHint(SEARCH_HINT_BY_RECIPIENT);
                    break;
                case 3:
                    mSearchEditText.setHint(SEARCH_HINT_BY_SUBJECT);
                    break;
                case 4:
                    mSearchEditText.setHint(SEARCH_HINT_BY_CONTENTS);
                    break;
                default:
                    mSearchEditText.setHint(SEARCH_HINT_BY_SENDER);
                    searchIndex = 1;
                    break;
            }
            mCurrentState = searchIndex;
            // The adapter gets the same code as mCurrentState, so the query type matches the hint.
            // A "Sent" folder with no index gives 2 and the recipient hint.
            messageRowAdapter.setSearchType(mCurrentState);
        } else {
            // Without extras the folder stays "Inbox", so the adapter keeps search type 1 from
            // setupAdapters, which matches this hint and state.
            mSearchEditText.setHint(SEARCH_HINT_BY_SENDER);
            mCurrentState = 1;
        }
    }

    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                QuickAction qa = new QuickAction (v);
                currentQuickActionBar = qa;
                // Each tap builds a new popup, kept in currentQuickActionBar for the item handlers
                // to dismiss. All three items pass the same messageRowAdapter.
                qa.addActionItem(buildActionItem(SEARCH_TITLE_BY_SENDER, SEARCH_HINT_BY_SENDER, 1, messageRowAdapter));
                qa.addActionItem(buildActionItem(SEARCH_TITLE_BY_RECIPIENT, SEARCH_HINT_BY_RECIPIENT, 2, messageRowAdapter));
                qa.addActionItem(buildActionItem(SEARCH_TITLE_BY_SUBJECT, SEARCH_HINT_BY_SUBJECT, 3, messageRowAdapter));
                qa.show();
            }
        });
    }
    
    /**
     * The handler sets the hint and code, empties the query, closes the popup, makes adapterToUse
     * the current adapter and sets its search type. For "Subject" that is hint "Search by Subject"
     * and code 3.
     */
    private ActionItem buildActionItem(String actionTitle, final String searchHint, final int searchState, final QMCursorAdapter adapterToUse) {
        ActionItem item = new ActionItem();
        item.setTitle(actionTitle);
        item.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mSearchEditText.setHint(searchHint);
                mSearchEditText.setText("");
                currentQuickActionBar.dismiss();
                mCurrentState = searchState;
                // The cast that follows needs adapterToUse to be a MessageRowCursorAdapter, though
                // the parameter type is QMCursorAdapter. The list's item click listener is then
                // set again.
                mCurrentAdapter = adapterToUse;
                ((MessageRowCursorAdapter) mCurrentAdapter).setSearchType(mCurrentState);
                mSearchListView.setOnItemClickListener(getListItemClickListener());
            }});
        return item;
    }

    @Override
    public void setupAdapters() {
        // Created with a null cursor; mCurrentAdapter is then pointed at this same object so the
        // menu handlers and the base screen share it.
        messageRowAdapter = new MessageRowCursorAdapter(this, null, R.layout.message_row, mFolderType);
        // Inbox defaults to searching by sender (1) and any other folder to recipient (2). This
        // runs before onCreate reads the folder from the intent, so it always sees "Inbox";
        // onCreate applies the real folder's search type afterwards.
        if(mFolderType.equals("Inbox")) {
            messageRowAdapter.setSearchType(1);
        } else {
            messageRowAdapter.setSearchType(2);
        }
        mCurrentAdapter = messageRowAdapter;
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                // The folder sent is the one in effect when the row is tapped, "Inbox" by default.
                bundle.putString("folder", mFolderType);
                launchDetailsActivity(bundle, "MessageDetails");
            }
        };
        return onListClick;
    }
    
    @Override
    protected void bindContents() {
        // nothing to bind
    }

    @Override
    protected void styleViews() {
        // no styling on this screen
    }

}
