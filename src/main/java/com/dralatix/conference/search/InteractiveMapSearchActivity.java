/*
 * Searches events and exhibitors as the user types and shows them in one list split by section
 * headers. Each text change goes to the filter set on mAdapter in setupAdapters. performFiltering
 * queries events by title and exhibitors by name, giving an "Events" header with its rows, then an
 * "Exhibitors" header with its rows, each section omitted when empty. publishResults replaces
 * listOfItems and refills mAdapter in that same order. The click listener relies on this order
 * when it reads listOfItems by position to pick a details screen. The scope button is hidden, so
 * SEARCH_EVENTS is the only scope.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.adapter.UniversalSearchHeaderRowAdapter;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Speaker;

import java.util.ArrayList;
import java.util.Iterator;

public class InteractiveMapSearchActivity extends SearchActivity {

    private static final String TAG = InteractiveMapSearchActivity.class.getSimpleName();
    
    /**
     * The only scope code: it is the default state and the only intent index that sets a hint.
     */
    private static final int SEARCH_EVENTS = 1;
    private static final String HINT_SEARCH_EVENTS = "Search";
    

    protected QMHeaderRowArrayAdapter mAdapter;
    /**
     * Holds the same items as mAdapter, position for position; each published search replaces it
     * with a new list.
     */
    private ArrayList listOfItems = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle and a bundle without SEARCH_INDEX lead to the same default: hint
        // "Search" and state SEARCH_EVENTS.
        if(bundle != null) {
          if(bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
              int searchIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
              // An index other than SEARCH_EVENTS sets no hint but is still stored in
              // mCurrentState.
              switch(searchIndex) {
                  case SEARCH_EVENTS:
                      mSearchEditText.setHint(HINT_SEARCH_EVENTS);
                      break;
              }
              mCurrentState = searchIndex;
          } else {
              mSearchEditText.setHint(HINT_SEARCH_EVENTS);
              mCurrentState = SEARCH_EVENTS;
          }
        } else {
            mSearchEditText.setHint(HINT_SEARCH_EVENTS);
            mCurrentState = SEARCH_EVENTS;
        }

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        String enteredText = mSearchEditText.getText().toString();
        if(!TextUtils.isEmpty(enteredText)) {
           
        }
    }
    
    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // do nothing, the scope button is hidden
            }
        });
        // With the button gone, the screen keeps its single scope.
        mSearchScopeButton.setVisibility(View.GONE);
    }
    
    @Override
    public void setupAdapters() {
        listOfItems = new ArrayList();
        // The adapter starts on an empty list; results reach it only through publishResults.
        mAdapter = new UniversalSearchHeaderRowAdapter(this, R.layout.list_generic_header, 0, listOfItems, true, Object.class, mSearchListView);
        mSearchListView.setAdapter(mAdapter);
        
        // The text watcher skips input while mAdapter or its filter is null, so searching works
        // only once this filter is set.
        mAdapter.setFilter(getSearchFilter());
        mSearchListView.setOnScrollListener(getHideKeyboardOnScrollListener());
        
    }
    
    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // The position indexes listOfItems, which matches the adapter's order, headers
                // included.
                Object qObj = listOfItems.get(position);
                if(qObj instanceof ActiveRecord) {
                    ActiveRecord qActiveRecord = (ActiveRecord) qObj;        
                    Bundle bundle = new Bundle();
                    // The id is the one the list reports for the row, not a value read from the
                    // record.
                    bundle.putLong("ID", id);
                    // An item that is not an ActiveRecord, or matches none of the five types,
                    // leaves this empty, so the click opens nothing.
                    String detailComponent = "";
                    if(qActiveRecord instanceof Event) {
                        detailComponent = "EventDetails";
                    } else if(qActiveRecord instanceof Speaker) {
                        detailComponent = "SpeakerDetails";
                    } else if(qActiveRecord instanceof Attendee) {
                        detailComponent = "AttendeeDetails";
                    } else if(qActiveRecord instanceof Exhibitor) {
                        detailComponent = "ExhibitorDetails";
                    } else if(qActiveRecord instanceof Document) {
                        detailComponent = "DocumentDetails";
                    }
                    if(!TextUtils.isEmpty(detailComponent)) {
                        launchDetailsActivity(bundle, detailComponent);
                    }
                }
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
    

    @Override
    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts a new filter pass. android.widget.Filter runs
                // performFiltering on a worker thread and publishResults on the UI thread.
                if(mAdapter != null && mAdapter.getFilter() != null) {
                    mAdapter.getFilter().filter(s);
                }
            }
        };
    }

    @Override
    public String[] getAnalyticsParams() {
        String state = "";
        String[] params = {state};
        return params;
    }

    private Filter getSearchFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Copies the result into a fresh listOfItems, so it never shares a list with the
                // adapter or with a later search. The adapter is then refilled from a
                // second copy.
                @SuppressWarnings("unchecked")
                ArrayList<Object> resultingList = (ArrayList<Object>)results.values;
                listOfItems = new ArrayList(resultingList);
                ArrayList tempList = new ArrayList();
                tempList.addAll(listOfItems);

                // Clearing first means a search with no matches empties the list; one
                // notifyDataSetChanged follows all the adds.
                mAdapter.clear();
                Iterator iter = tempList.iterator();
                while(iter.hasNext()) {
                    Object qObj = iter.next();
                    mAdapter.add(qObj);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null, empty or whitespace-only query such as "  " yields an empty list with
                // count 0, which publishResults turns into a cleared list.
                if (!TextUtils.isEmpty(constraint) && !TextUtils.isEmpty(constraint.toString().trim())) {
                    ArrayList filteredItems = new ArrayList(); // a fresh list for each search
                    Header eventHeader = new Header("Events", "");
                    // Both queries get the untrimmed text, so " hall" is passed with its leading
                    // space.
                    Cursor eventCursor = com.dralatix.quickstart.model.Event.getEventsListFilterByTitleWithLandmark(constraint.toString());
                    ArrayList<com.dralatix.quickstart.model.Event> listOfEvents = com.dralatix.quickstart.model.Event.getEvents(eventCursor);
                    // A header is added only when its section has rows. Two matching events and no
                    // exhibitors give [Events header, event, event], count 3, with no Exhibitors
                    // header.
                    if(!listOfEvents.isEmpty()) {
                        filteredItems.add(eventHeader);
                        filteredItems.addAll(listOfEvents);
                    }
                    
                    Header exhibitorsHeader = new Header("Exhibitors", "");
                    Cursor exhibitorsCursor = com.dralatix.quickstart.model.Exhibitor.getExhibitorsFilterByNameWithLandmark(constraint.toString());
                    ArrayList<com.dralatix.quickstart.model.Exhibitor> listOfExhibitors = com.dralatix.quickstart.model.Exhibitor.getExhibitors(exhibitorsCursor);
                    if(!listOfExhibitors.isEmpty()) {
                        filteredItems.add(exhibitorsHeader);
                        filteredItems.addAll(listOfExhibitors);
                    }
                    // results.values is a list local to this search; publishResults copies it
                    // into listOfItems on the UI thread.
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                } else {
                    results.values = new ArrayList();
                    results.count = 0;
                }
                return  results;
            }

        };
    }

}
