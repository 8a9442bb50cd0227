/*
 * Runs a search screen that searches one scope at a time: events, speakers, attendees, exhibitors
 * or sponsors, each backed by its own cursor adapter. setupAdapters builds all five adapters from
 * model queries and makes the event adapter the active one. onCreate then reads an optional
 * SEARCH_INDEX extra to choose the starting hint, scope and row-click listener. The scope button
 * opens a quick-action bar whose items switch mCurrentState and mCurrentAdapter together, clear
 * the text, rebind row clicks and log analytics. mCurrentState decides both where a row click
 * leads and which analytics label is sent, so it has to change together with mCurrentAdapter.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.conference.exhibitor.ExhibitorsActivityWithLogo;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.sponsor.SponsorsActivity;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;

public class UniversalSearchActivity extends SearchActivity {

    private static final String TAG = UniversalSearchActivity.class.getSimpleName();

    /**
     * Scope codes kept in mCurrentState, and the same integers accepted in the SEARCH_INDEX extra.
     */
    private static final int SEARCH_EVENTS = 1;
    private static final int SEARCH_SPEAKERS = 2;
    private static final int SEARCH_ATTENDEES = 3;
    private static final int SEARCH_EXHIBITORS = 4;
    private static final int SEARCH_SPONSORS = 5;

    /**
     * Hint text shown in the search box for each scope.
     */
    private static final String HINT_SEARCH_EVENTS = "Search Events";
    private static final String HINT_SEARCH_SPEAKERS = "Search Speakers";
    private static final String HINT_SEARCH_ATTENDEES = "Search Attendees";
    private static final String HINT_SEARCH_EXHIBITORS = "Search Exhibitors";
    private static final String HINT_SEARCH_SPONSORS = "Search Sponsors";

    /**
     * One adapter per scope, all built in setupAdapters; mCurrentAdapter points at whichever one
     * is active.
     */
    protected EventRowCursorAdapter eventRowAdapter;
    protected SpeakerRowCursorAdapter speakerRowAdapter;
    protected AttendeeRowCursorAdapter2 attendeeRowAdapter;
    protected ExhibitorRowCursorAdapter exhibitorRowAdapter;
    protected SponsorRowCursorAdapter sponsorRowAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The adapter fields read in this switch must already be built by setupAdapters. For
        // SEARCH_EVENTS only the hint changes, so mCurrentAdapter stays as it already was. An
        // index outside 1–5, for example 9, matches no case but is still stored below, so row
        // clicks fall to the events branch and analytics send an empty label.
        if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            switch(index) {
                case SEARCH_EVENTS:
                    mSearchEditText.setHint(HINT_SEARCH_EVENTS);
                    break;
                case SEARCH_SPEAKERS:
                    mSearchEditText.setHint(HINT_SEARCH_SPEAKERS);
                    mCurrentAdapter = speakerRowAdapter;
                    break;
                case SEARCH_ATTENDEES:
                    mSearchEditText.setHint(HINT_SEARCH_ATTENDEES);
                    mCurrentAdapter = attendeeRowAdapter;
                    break;
                case SEARCH_EXHIBITORS:
                    mSearchEditText.setHint(HINT_SEARCH_EXHIBITORS);
                    mCurrentAdapter = exhibitorRowAdapter;
                    break;
                case SEARCH_SPONSORS:
                    mSearchEditText.setHint(HINT_SEARCH_SPONSORS);
                    mCurrentAdapter = sponsorRowAdapter;
                    break;
            }
            mCurrentState = index;
            // getListItemClickListener reads mCurrentState, so the listener is built only after
            // the state is stored.
            mSearchListView.setOnItemClickListener(getListItemClickListener());
        }
        else {
            // Without the extra only the hint and the state are set here; no click listener is
            // bound in this branch.
            mSearchEditText.setHint(HINT_SEARCH_EVENTS);
            mCurrentState = SEARCH_EVENTS;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen, any text still in the box is run through the active adapter's
        // filter again so the list matches the query. Empty text skips filtering.
        String enteredText = mSearchEditText.getText().toString();
        if(!TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new bar is built on every tap and kept in currentQuickActionBar, because each
                // item's handler dismisses it through that field.
                QuickAction qa = new QuickAction(v);
                currentQuickActionBar = qa;

                // The events item's title and its hint differ; choosing it sets the hint to
                // "Search".
                qa.addActionItem(buildActionItem("Search Events Schedules", "Search", SEARCH_EVENTS, eventRowAdapter));
                qa.addActionItem(buildActionItem("Speakers", HINT_SEARCH_SPEAKERS, SEARCH_SPEAKERS, speakerRowAdapter));
                qa.addActionItem(buildActionItem("Attendees", HINT_SEARCH_ATTENDEES, SEARCH_ATTENDEES, attendeeRowAdapter));

                // Sponsor and exhibitor scopes are offered only when their activities are among
                // the configured components, and sponsors are listed before exhibitors.
                if(Globals.componentsContain(SponsorsActivity.class))
                    qa.addActionItem(buildActionItem("Sponsors", HINT_SEARCH_SPONSORS, SEARCH_SPONSORS, sponsorRowAdapter));

                if(Globals.componentsContain(ExhibitorsActivityWithLogo.class))
                    qa.addActionItem(buildActionItem("Exhibitors", HINT_SEARCH_EXHIBITORS, SEARCH_EXHIBITORS, exhibitorRowAdapter));

                qa.show();
            }

        });
    }

    /**
     * Makes one scope item whose tap swaps hint, state and adapter as a set and dismisses the bar
     * stored by the scope button. The click listener is rebound only after mCurrentState changes,
     * since the listener is chosen from that state. Analytics are sent last, so they carry the new
     * scope's label.
     */
    private ActionItem buildActionItem(String title, final String searchHint, final int searchState, final QMCursorAdapter adapter) {
        ActionItem item = new ActionItem();
        item.setTitle(title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setHint(searchHint);
                currentQuickActionBar.dismiss();

                mCurrentState = searchState;
                mCurrentAdapter = adapter;
                // Clears the previous scope's query so the box does not carry it into the new
                // scope.
                mSearchEditText.setText("");
                mSearchListView.setOnItemClickListener(getListItemClickListener());
                reportAnalytics("SearchListingView", getAnalyticsParams());
            }
        });
        return item;
    }

    @Override
    public void setupAdapters() {
        // Each scope gets its cursor from its model. Only the event, speaker and attendee cursors
        // are passed to startManagingCursor; the exhibitor and sponsor cursors are not.
        Cursor cursor1 = Event.getEventsList();
        startManagingCursor(cursor1);
        eventRowAdapter = new EventRowCursorAdapter(this, cursor1, R.layout.events_row);
        // Event rows are searched by title, using the EventSearchActivity constant, and show their
        // date.
        eventRowAdapter.setSearchType(EventSearchActivity.SEARCH_TITLE);
        eventRowAdapter.setShowDate(true);

        Cursor cursor2 = Speaker.getSpeakersListSortedByName();
        startManagingCursor(cursor2);
        speakerRowAdapter = new SpeakerRowCursorAdapter(this, cursor2, R.layout.speakers_row, mSearchListView);

        Cursor cursor3 = Attendee.getAttendeesListSortBy(null);
        startManagingCursor(cursor3);
        // The attendee adapter is told whether an AttendeeDetails component exists and whether
        // messaging is enabled.
        attendeeRowAdapter = new AttendeeRowCursorAdapter2(this, cursor3, R.layout.attendees_row_with_messaging, true, QMActivity.hasDetailsComponent("AttendeeDetails"), Message.isComponentEnabled());

        Cursor cursor4 = Exhibitor.getExhibitorsListSortedByCompany();
        // Exhibitor rows show the name with the booth number and are told whether an
        // ExhibitorDetails component exists.
        exhibitorRowAdapter = new ExhibitorRowCursorAdapter(this, cursor4, R.layout.exhibitor_row, ExhibitorRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, QMActivity.hasDetailsComponent("ExhibitorDetails"));

        Cursor cursor5 = Sponsor.getSponsorsBySponsorType();
        sponsorRowAdapter = new SponsorRowCursorAdapter(this, cursor5, R.layout.sponsors_row, true, true);

        // Events is the starting scope; onCreate can switch it afterwards from the intent extra.
        mCurrentAdapter = eventRowAdapter;
    }

    /**
     * No extra styling or binding; scope setup is done in onCreate.
     */
    @Override
    protected void styleViews() { }

    @Override
    protected void bindContents() { }

    /**
     * Builds a new listener for the current scope on each call. Every branch puts the row id under
     * "ID" and opens the matching details component, and any unrecognised state takes the events
     * branch through the shared default label.
     */
    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        AdapterView.OnItemClickListener onListClick;
        switch(mCurrentState) {
            case SEARCH_EVENTS:
            default:
                onListClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Events load their model by row id to pass its "eventId" string and hide
                        // the add-to-schedule action. Other scopes pass only the id.
                        Event event = new Event(id);
                        if(event != null){
                            Bundle bundle = new Bundle();
                            bundle.putLong("ID", id);
                            bundle.putString(QMBundleKeys.EVENT_ID, event.getString("eventId"));
                            bundle.putBoolean("showAddToSchedule", false);

                            launchDetailsActivity(bundle, "EventDetails");
                        }
                    }
                };
                break;
            case SEARCH_SPEAKERS:
                onListClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "SpeakerDetails");
                    }
                };
                break;
            case SEARCH_ATTENDEES:
                onListClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "AttendeeDetails");
                    }
                };
                break;
            case SEARCH_EXHIBITORS:
                onListClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "ExhibitorDetails");
                    }
                };
                break;
            case SEARCH_SPONSORS:
                onListClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "SponsorDetails");
                    }
                };
                break;
        }
        return onListClick;
    }

    @Override
    public String[] getAnalyticsParams() {
        String state = "";
        switch(mCurrentState){
            case SEARCH_EVENTS:
                state = "events";
                break;
            case SEARCH_SPEAKERS:
                state = "speakers";
                break;
            case SEARCH_ATTENDEES:
                state = "attendees";
                break;
            case SEARCH_EXHIBITORS:
                state = "exhibitors";
                break;
            case SEARCH_SPONSORS:
                state = "sponsors";
                break;
        }
        String[] params = { state };
        return params;
    }

}
