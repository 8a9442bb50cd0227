/*
 * Runs one search box across events, speakers, exhibitors, attendees, documents and sponsors,
 * showing every match in one header-row list. setupAdapters attaches a list-backed adapter whose
 * Filter queries each model in turn. The text watcher passes each text change to that filter,
 * which builds results in performFiltering and refills the adapter in publishResults. A row click
 * looks up the clicked object in listOfItems and opens the details component that fits its model
 * type. The scope button is hidden, since there is only one scope.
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
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;

import java.util.ArrayList;

public class UniversalSearchActivity2 extends SearchActivity {

    private static final String TAG = UniversalSearchActivity2.class.getSimpleName();

    private static final int SEARCH_EVENTS = 1;
    private static final String HINT_SEARCH_EVENTS = "Search";


    /**
     * Backing list given to the adapter in setupAdapters. The click handler reads rows from it by
     * position, so it must stay the same list object the adapter fills.
     */
    private ArrayList listOfItems = new ArrayList();

    /**
     * Created in setupAdapters and null until then, which is why the text watcher checks it.
     */
    protected QMHeaderRowArrayAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Initialization in bindContents()
         */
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
        mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                 * Should not happen, no filter
                 */
            }

        });
        // Hidden as well as given an empty listener, so the scope bar never opens.
        mSearchScopeButton.setVisibility(View.GONE);
    }

    @Override
    public void setupAdapters() {
        // A fresh list replaces the field, so the adapter and the click handler share the same
        // list. The filter is attached only after the adapter exists, because publishResults
        // writes into mAdapter.
        listOfItems = new ArrayList();
        mAdapter = new UniversalSearchHeaderRowAdapter(this, R.layout.list_generic_header, 0, listOfItems, true, Object.class, mSearchListView);
        mSearchListView.setAdapter(mAdapter);
        mAdapter.setFilter(getSearchFilter());

        //hide the keyboard when scrolling
        mSearchListView.setOnScrollListener(getHideKeyboardOnScrollListener());
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {

        final AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes listOfItems directly, so rows must map one-to-one onto that
                // list. Only ActiveRecord items open a screen; any other object is ignored.
                Object qObj = listOfItems.get(position);
                if(qObj instanceof ActiveRecord) {

                    ActiveRecord qActiveRecord = (ActiveRecord)qObj;

                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", id);

                    // The first model type that matches picks the component. An ActiveRecord of
                    // any other type leaves the name empty, and the check below then opens
                    // nothing.
                    String detailComponent = "";
                    if (qActiveRecord instanceof Event)
                    {
                        detailComponent = "EventDetails";
                    }
                    else if (qActiveRecord instanceof Speaker)
                    {
                        detailComponent = "SpeakerDetails";
                    }
                    else if (qActiveRecord instanceof Attendee)
                    {
                        detailComponent = "AttendeeDetails";
                    }
                    else if (qActiveRecord instanceof Exhibitor)
                    {
                        detailComponent = "ExhibitorDetails";
                    }
                    else if (qActiveRecord instanceof Document)
                    {
                        detailComponent = "DocumentDetails";
                    }
                    else if (qActiveRecord instanceof Sponsor)
                    {
                        detailComponent = "SponsorDetails";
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
    protected void styleViews() { }

    @Override
    protected void bindContents() {

        Bundle bundle = getIntent().getExtras();
        // The SEARCH_INDEX extra sets the hint only when it equals SEARCH_EVENTS. Any other value
        // is still stored in mCurrentState and leaves the hint unchanged. Without the extra,
        // events is the default.
        if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            switch(index) {
                case SEARCH_EVENTS:
                    mSearchEditText.setHint(HINT_SEARCH_EVENTS);
                    break;
                default:
                    break;
            }
            mCurrentState = index;
        }
        else {
            mSearchEditText.setHint(HINT_SEARCH_EVENTS);
            mCurrentState = SEARCH_EVENTS;
        }
    }

    @Override
    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on each change. The null checks cover text changes that arrive before
                // setupAdapters has created the adapter and its filter.
                if(mAdapter != null && mAdapter.getFilter() != null) {
                    mAdapter.getFilter().filter(s);
                }
            }

        };
    }

    @Override
    public String[] getAnalyticsParams() {
        // Always a single empty label, since there is no scope to report.
        String state = "";
        String[] params = { state };
        return params;
    }

    /**
     * Under android.widget.Filter, performFiltering runs on a worker thread and its FilterResults
     * are then handed to publishResults on the UI thread, so the view is touched only in
     * publishResults.
     */
    private Filter getSearchFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {

                /*
                 * This is called by the base Filter class
                 */

                ArrayList resultingList = (ArrayList)results.values;

                // Copying first means that clearing the adapter cannot empty the list being looped
                // over, even if results.values shares storage with the adapter.
                ArrayList tempList = new ArrayList(resultingList); //create a new handle for the qualified set that was passed in.

                mAdapter.clear();

                for(Object qObj : tempList) {
                    mAdapter.add(qObj);
                }

                mAdapter.notifyDataSetChanged();

                // After the refill the list adapter is set again, with "No Results Found." passed
                // for the case of no matches.
                setListAdapter(mAdapter, "No Results Found.");

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                /*
                 * This is called by the base Filter class
                 */

                FilterResults results = new FilterResults();
                // Blank input, for example "   ", which trims to "", returns an empty list with
                // count 0, so the list clears instead of querying the models.
                if(TextUtils.isEmpty(constraint) || TextUtils.isEmpty(constraint.toString().trim())) {
                    results.values = new ArrayList();

                    results.count = 0;
                }
                else {

                    /*
                     * This is the basis for searching all Models that are to be returned by the Universal Search.
                     */

                    ArrayList searchListItems = new ArrayList();
                    Cursor cursor;

                    // Queries run in the order events, speakers, exhibitors, attendees, documents,
                    // sponsors, so results are grouped in that order. Each query gets the
                    // untrimmed constraint, because trimming is used only for the blank check. For
                    // example, 2 event matches and 1 speaker match give [event, event, speaker].
                    cursor = Event.getEventsListFilterByTitle(constraint.toString());
                    ArrayList<Event> listOfEvents = Event.getEvents(cursor);
                    if(!listOfEvents.isEmpty())
                    {
                        searchListItems.addAll(listOfEvents);
                    }

                    cursor = Speaker.getSpeakersListFilterByNameAndCompanies(constraint.toString());
                    ArrayList<Speaker> listOfSpeakers = Speaker.getSpeakers(cursor);
                    if(!listOfSpeakers.isEmpty())
                    {
                        searchListItems.addAll(listOfSpeakers);
                    }

                    cursor = Exhibitor.getExhibitorsFilterByName(constraint.toString());
                    ArrayList<Exhibitor> listOfExhibitors = Exhibitor.getExhibitors(cursor);
                    if(!listOfExhibitors.isEmpty())
                    {
                        searchListItems.addAll(listOfExhibitors);
                    }

                    cursor = Attendee.getAttendeesListFilterByNameCompany(constraint.toString());
                    ArrayList<Attendee> listOfAttendees = Attendee.getAttendees(cursor);
                    if(!listOfAttendees.isEmpty())
                    {
                        searchListItems.addAll(listOfAttendees);
                    }

                    cursor = Document.getDocumentsFilterByName(constraint.toString());
                    ArrayList<Document> listOfDocuments = Document.getDocuments(cursor);
                    if(!listOfDocuments.isEmpty())
                    {
                        searchListItems.addAll(listOfDocuments);
                    }

                    cursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                    ArrayList<Sponsor> listOfSponsors = Sponsor.getSponsors(cursor);
                    if(!listOfSponsors.isEmpty())
                    {
                        searchListItems.addAll(listOfSponsors);
                    }

                    // count mirrors the size of the combined list; 0 when no model matched.
                    results.values = searchListItems;
                    results.count = searchListItems.size();

                }

                return results;
            }

        };

    }

}
