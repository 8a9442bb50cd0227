/*
 * Shows the logged-in user's saved contacts as a list. Users can add a contact by QR scan, or
 * through a PIN screen when QR is not configured or no camera exists, remove one from a long-press
 * menu, or email them all. bindListViewContents rebuilds the list from the local contacts cursor;
 * onResume and the web-service callbacks call it. onStart asks the server for the contact list and
 * saves each returned MyContact locally before rebinding. Adding and removing change the local
 * record first, then send the change to the server with a Unix-seconds timestamp, while a login
 * prompt blocks scanning for logged-out users.
 */
package com.dralatix.conference.contactExchange;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MyContactsModule;

import java.util.ArrayList;

public class ContactExchangeActivity extends QMListActivity {

    private BaseAdapter mAdapter;
    /**
     * Cursor behind the list adapter; it is closed before each rebind and in onDestroy, so only
     * the latest one stays open.
     */
    private Cursor mCursor;

    /**
     * Read from the component's ShowImage argument, with true passed to parseString as the
     * default, and handed to every row adapter built in bindListViewContents.
     */
    protected boolean mAllowImageInRow;
    /**
     * Dialog id for the login prompt built in onCreateDialog, shown when scan is tapped while
     * logged out.
     */
    protected static final int DIALOG_LOGIN_ALERT = 198;
    // Request code used when launching the login screen
    private static final int REQUEST_CODE_LOGIN = 10914;
    private Button mScanBtn;
    /**
     * Attendees read from the same cursor as the adapter, so a list position picks the same
     * contact in onContextItemSelected.
     */
    private ArrayList<Attendee> myContacts;

    /**
     * Android Lifecycle Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        // Assigned here so it exists when bindListViewContents, run from onResume, attaches it to
        // the list view.
        onListClick = viewMyContactDetail();

        mAllowImageInRow = TextUtility.parseString(qComponent.getArgument("ShowImage"), true);
        setupActivity();
        setRowContentView(R.layout.attendees_row);

        // Left bar button starts adding a contact; the right one emails the contact list.
        leftMiddleBarButton.setBackgroundResource(R.drawable.button_qr_scan);
        leftMiddleBarButton.setVisibility(View.VISIBLE);
        leftMiddleBarButton.setOnClickListener(scanContact());


        rightMiddleBarButton.setBackgroundResource(R.drawable.button_export_mynotes);
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exportMyContacts();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the server for the contact list each time the activity starts; the list is rebound
        // only when a non-empty response arrives.
        performMyContactsUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        // Rebinds from the local store on every resume, so changes saved while another screen was
        // open appear; the scan button setup repeats what onCreate did.
        bindListViewContents(R.layout.attendees_row);
        leftMiddleBarButton.setBackgroundResource(R.drawable.button_qr_scan);
        leftMiddleBarButton.setVisibility(View.VISIBLE);
        leftMiddleBarButton.setOnClickListener(scanContact());
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        setBackground(R.drawable.bg_views_default);
    }

    /**
     * List representation
     */

    @Override
    protected void bindListViewContents(int layout) {
        // The old cursor is closed before it is replaced, because the new adapter takes over the
        // new cursor.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = Attendee.getMyContacts();
        // Built from the same cursor so its indices line up with list positions.
        myContacts = Attendee.getAttendees(mCursor);
        if (mCursor == null || mCursor.getCount() != 0) {
            mListView.setVisibility(View.VISIBLE);
        }
        mAdapter = new AttendeeRowCursorAdapter(this, mCursor, layout, mListView, true, mAllowImageInRow);
        setListAdapter(mAdapter, R.drawable.bg_contact_exchange, String.format(qComponent.title, qComponent.title), "");
        mListView.setOnItemClickListener(onListClick);
        mListView.setLongClickable(true);
        // Registering enables the long-press menu that onCreateContextMenu builds.
        registerForContextMenu(mListView);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only one menu item exists, so onContextItemSelected treats any selection as a removal.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
            menu.add("Remove this contact");

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes myContacts, which holds the attendees in cursor order.
        Attendee myContact = myContacts.get(info.position);
        // Identifies the link between the chosen attendee and the logged-in user's attendee id.
        MyContact qContact = new MyContact(myContact.getString("attendeeId"), User.getUserAttendeeId());
        try {
            // Marks the local record inactive, then tells the server and refreshes; if inactivate
            // throws, the server call and refresh are skipped and the stack trace is printed.
            qContact.inactivate();
            removeMyContact(myContact.getString("attendeeId"));
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even after a failure, so the menu event counts as handled.
        return true;
    }

    @Override
    protected void styleViews() {
    }

    private AdapterView.OnItemClickListener viewMyContactDetail() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The adapter's row id is passed as ID for the AttendeeDetails screen.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "AttendeeDetails");
            }

        };
    }

    private android.view.View.OnClickListener scanContact() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users get the login prompt instead of a scan.
                if (!User.getUserLoggedIn()) {
                    showDialog(DIALOG_LOGIN_ALERT);
                } else {
                    PackageManager pm = getPackageManager();
                    Bundle b = new Bundle();
                    // A QR scan needs both a scanType containing QR and a camera; otherwise the
                    // PIN screen opens with the Add Contact argument.
                    if (qComponent.scanType.contains("QR") 
                    		&& pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) { 
                        // The scan result comes back through onActivityResult.
                        IntentIntegrator.initiateScan(ContactExchangeActivity.this);
                    } else {
                        b.putString("componentArgument", "Add Contact");
                        launchDetailsActivity(b, "PINCode");
                    }

                }

            }
        };
    }

    /**
     * Downloads the user's contacts, stores each MyContact locally, then rebinds the list and
     * restores its position on the UI thread; an empty response leaves the list unchanged.
     */
    public void performMyContactsUpdate() {
        WebServiceCallback cb = new WebServiceCallback() {

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                // Posted to the UI thread so the toast can be shown whichever thread reports the
                // failure.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ContactExchangeActivity.this, "Your contacts cannot be downloaded at the moment", Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                    if (!lists.isEmpty()) {
                        ArrayList<MyContact> listOfMyContacts = (ArrayList<MyContact>) lists;
                        for (MyContact qMyContact : listOfMyContacts) {
                            // A failed save is printed and skipped, so the remaining contacts are
                            // still stored.
                            try {
                                qMyContact.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                bindListViewContents(R.layout.attendees_row);
                                goToListViewPosition();

                            }
                        });
                    }
            }
        };
        WebService ws = new JSONRPCWebService(cb);
        MyContactsModule.getMyContacts(ws);
    }

    /**
     * Sends the removal of contactId to the server; a non-empty response is handled as in
     * performMyContactsUpdate, saving the returned contacts and rebinding the list.
     */
    public void removeMyContact(String contactId) {
        WebServiceCallback cb = new WebServiceCallback() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                    if (!lists.isEmpty()) {
                        ArrayList<MyContact> listOfMyContacts = (ArrayList<MyContact>) lists;
                        for (MyContact qMyContact : listOfMyContacts) {
                            try {
                                qMyContact.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                bindListViewContents(R.layout.attendees_row);
                                goToListViewPosition();

                            }
                        });
                    }
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ContactExchangeActivity.this, "Your contacts cannot be saved at the moment", Toast.LENGTH_LONG).show();
                    }
                });

            }
        };
        // Unix time in seconds, for example 1700000000123 ms becomes 1700000000, sent as a string.
        long timestamp = System.currentTimeMillis() / 1000;

        WebService ws = new JSONRPCWebService(cb);
        MyContactsModule.removeFromMyContact(ws, contactId, "", "" + timestamp);
    }

    @Override
    public void onRightMiddleBarButtonClick(Context c, String title) {
        // Bar-button callback from the base class; it does the same as the right button's click
        // listener.
        exportMyContacts();
    }

    public void exportMyContacts() {
        // This query only checks for an empty list; prepareMyContacts builds the email body.
        Cursor myContactsCursor = MyContact.getMyContacts();
        if (myContactsCursor.getCount() == 0) {
            ActivityUtility.showShortToastMessage(getApplicationContext(), "No Contacts");
        } else {
            String appName = LocalizedString.getString(getApplicationContext(), getString(R.string.AppName));
            // For example, an app name of Summit gives the subject "Summit - My Contacts".
            String mySubject = String.format("%s - My Contacts", appName);
            String myBodyText = MyContact.prepareMyContacts(getApplicationContext(), appName);
            // The recipient is empty, so the user enters the address in the composer.
            ActivityUtility.showEmailComposer(this, "", mySubject, myBodyText);
        }

    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        // Not cancellable, so the user must choose Yes or Later; Later only closes the dialog.
        case DIALOG_LOGIN_ALERT:
            dialog = new AlertDialog.Builder(this).setMessage("You must be logged in to use Contact Exchange. Would you like to login now?")
                    .setCancelable(false).setTitle("Login Required")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface _dialog, int id) {
                            Bundle bundle = new Bundle();
                            // The login request carries the APPLICATION_START_REQUEST_FOR_LOGIN
                            // flag, and REQUEST_CODE_LOGIN lets onActivityResult skip scan
                            // handling for its result.
                            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                            launchDetailsActivityForResult(ContactExchangeActivity.this, bundle, "LoginDetails", REQUEST_CODE_LOGIN);
                        }
                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than the login one is treated as a scan, and only RESULT_OK results are
        // used.
        if (requestCode != REQUEST_CODE_LOGIN) {

            if (resultCode == RESULT_OK) {
                // A null result shows the not-found toast and stops here.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult == null) {
                    Toast.makeText(ContactExchangeActivity.this, "There is no information found on record. Please try again", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // The scanned contents serve as an object id, both to find an existing scanned
                // record and to load the attendee.
                Cursor existingScannedCursor = MyContact.getMyScannedObjectForObjectId(scanResult.getContents());
                MyContact existingScannedObject = new MyContact(existingScannedCursor);
                Attendee qAttendee = new Attendee(scanResult.getContents());
                // A scan is accepted only if no scanned record exists yet and the attendee has
                // publish and qmActive both 1; for example, an attendee with publish 0 gets the
                // not-found toast.
                if ((scanResult != null) && !existingScannedObject.exists() && (qAttendee.getInt("publish") == 1)
                        && (qAttendee.getInt("qmActive") == 1)) {
                    String scannedId = scanResult.getContents();
                    MyContact qMyContact = new MyContact(scannedId, User.getUserAttendeeId());
                    // A second check on the attendee-user pair keeps a duplicate link from being
                    // saved.
                    if (!qMyContact.exists()) {
                        MyContact newMyContact = new MyContact();
                        // myScannedObjectId names the type, the scanned id and the Unix time in
                        // seconds, so two scans in the same second get different ids.
                        newMyContact.setValue("myScannedObjectId", "contact_" + scannedId + "_" + System.currentTimeMillis() / 1000);
                        newMyContact.setValue("objectId", scannedId);
                        newMyContact.setValue("attendeeId", User.getUserAttendeeId());
                        newMyContact.setValue("qmActive", "1");
                        newMyContact.setValue("objectType", "contact");
                        try {
                            // The server is told only after the local save succeeds; if the save
                            // throws, addContactQR is skipped but the detail screen still opens.
                            newMyContact.save();
                            addContactQR(qAttendee.getString("attendeeId"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The details screen opens for every accepted scan, whether the link is new or
                    // already existed.
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", qAttendee.getId());
                    launchDetailsActivity(bundle, "AttendeeDetails");
                } else {
                    Toast.makeText(ContactExchangeActivity.this, "There is no information found on record. Please try again", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Posts a newly scanned contact to the server; success and failure only show a toast and do
     * not rebind the list.
     */
    private void addContactQR(String attendeeId) {
        WebServiceCallback cb = new WebServiceCallback() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ActivityUtility.showShortToastMessage(ContactExchangeActivity.this, "Contact Added");

                    }
                });
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ContactExchangeActivity.this, "Your contact cannot be saved at the moment", Toast.LENGTH_LONG).show();
                    }
                });

            }
        };
        long timestamp = System.currentTimeMillis() / 1000;

        WebService ws = new JSONRPCWebService(cb);
        MyContactsModule.addToMyContacts(ws, attendeeId, "", "" + timestamp);

    }
    @Override
    protected void onDestroy() {
        // Releases the list cursor, which bindListViewContents otherwise closes only when it
        // replaces it.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
