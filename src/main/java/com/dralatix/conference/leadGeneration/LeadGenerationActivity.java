/*
 * Lists the user's saved leads as attendee rows and lets the user add, remove and email them.
 * onStart fetches leads from the server and saves them locally, and onResume rebinds the list from
 * the local store. The scan button asks for login first, then opens either a QR scanner or a PIN
 * code screen; onActivityResult stores a newly scanned attendee as a lead locally and on the
 * server. A long press removes a lead through the context menu. mCursor and myLeads are rebuilt
 * together on each bind and must stay in step, since list positions index into myLeads.
 */
package com.dralatix.conference.leadGeneration;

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
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

public class LeadGenerationActivity extends QMListActivity {
    private BaseAdapter mAdapter;
    /**
     * Owned by this activity: closed before each rebind and in onDestroy.
     */
    private Cursor mCursor;;
    private Button mScanBtn;
    /**
     * Read from the component's "ShowImage" argument with true as the fallback, and passed to the
     * row adapter.
     */
    protected boolean mAllowImageInRow;
    /**
     * Dialog id for the login prompt, handled in onCreateDialog.
     */
    protected static final int DIALOG_LOGIN_ALERT = 198;
    /**
     * Built from the same cursor the adapter shows, so a list position picks the same lead here;
     * onContextItemSelected relies on this.
     */
    private ArrayList<Attendee> myLeads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.list_view_sticky);
        // Stored in the inherited field that bindListViewContents attaches to the list view.
        onListClick = viewMyLeadDetail();
        mAllowImageInRow = TextUtility
                .parseString(qComponent
                        .getArgument("ShowImage"), true);
        setupActivity();

        setRowContentView(R.layout.attendees_row);

        leftMiddleBarButton.setBackgroundResource(R.drawable.button_qr_scan);

        leftMiddleBarButton.setVisibility(View.VISIBLE);
        // The same button setup is applied again in onResume.
        leftMiddleBarButton.setOnClickListener(scanLead());

        rightMiddleBarButton.setBackgroundResource(R.drawable.button_export_mynotes);
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportMyLeads();
            }
        });
    }

    @Override
    protected void onResume() {
        // Rebinds from the local store on every resume, so leads saved or removed while another
        // screen was in front are shown.
        super.onResume();
        rightMiddleBarButton.setVisibility(View.VISIBLE);

        bindListViewContents(R.layout.attendees_row);
        leftMiddleBarButton.setBackgroundResource(R.drawable.button_qr_scan);
        leftMiddleBarButton.setVisibility(View.VISIBLE);
        leftMiddleBarButton.setOnClickListener(scanLead());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the server fetch; when it returns leads, the list rebinds again.
        performMyLeadsUpdate();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        setBackground(R.drawable.bg_views_default);
    }

    /**
     * Left empty because the list is bound in bindListViewContents.
     */
    @Override
    protected void bindContents() {
    }

    @Override
    protected void bindListViewContents(int rowResourceId) {
        if (mCursor != null) {
            // Closes the previous cursor before replacing it.
            mCursor.close();
        }
        mCursor = Attendee.getMyLeads();
        myLeads = Attendee.getAttendees(mCursor);
        // The list is shown when the cursor is null or has rows; with an empty cursor its
        // visibility is left as it was.
        if (mCursor == null || mCursor.getCount() != 0) {
            mListView.setVisibility(View.VISIBLE);
        }

        mAdapter = new AttendeeRowCursorAdapter(this, mCursor, rowResourceId, mListView, true,
                mAllowImageInRow);
        // The title is used as a format string with itself as the argument, so "My Leads" stays
        // "My Leads", while a title containing %s has that placeholder replaced by the whole
        // title.
        setListAdapter(
                mAdapter,
                R.drawable.bg_lead_generation,
                String.format(qComponent.title,
                        qComponent.title),
                "");
        mListView.setOnItemClickListener(onListClick);
        // Long presses open the context menu built in onCreateContextMenu.
        mListView.setLongClickable(true);
        registerForContextMenu(mListView);
    }

    @Override
    protected void styleViews() {

    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the lead list gets the menu: a single "Remove this lead" item under an "Edit"
        // header.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
                String[] menuItems = {"Remove this lead"};
                for (int i= 0; i<menuItems.length; i++){
                    menu.add(menuItems[i]);
                }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes myLeads, which was filled from the same cursor as the list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Attendee myLead = myLeads.get(info.position);
        MyLead qLead = new MyLead(myLead.getString("attendeeId"),
                User.getUserAttendeeId());
        // If inactivate throws, the refresh and the server removal are both skipped. Any menu item
        // returns true and is treated as consumed.
        try {
            qLead.inactivate();
            refresh();
            removeMyLead(myLead.getString("attendeeId"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private AdapterView.OnItemClickListener viewMyLeadDetail() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View row, int index, long guid) {
                // The row id from the adapter is passed as "ID", with "Lead" as the argument, to
                // the attendee details screen.
                Bundle bundle = new Bundle();
                bundle.putLong("ID", guid);
                bundle.putString("componentArgument",
                        "Lead");
                launchDetailsActivity(bundle, "AttendeeDetails");
            }
        };
    }

    private View.OnClickListener scanLead() {
        return new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                // A user who is not logged in gets the login prompt and no scan starts.
                if (!User.getUserLoggedIn()) {
                    LeadGenerationActivity.this.showDialog(DIALOG_LOGIN_ALERT);
                } else {
                    PackageManager pm = LeadGenerationActivity.this.getPackageManager();
                    // The bundle is filled only on the PIN code path.
                    Bundle b = new Bundle();
                    // The scanner is used only when scanType contains "QR" (case-sensitive) and
                    // the device has a camera; otherwise the "Add Lead" PIN code screen opens.
                    if (qComponent.scanType
                            .contains("QR") && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        IntentIntegrator.initiateScan(LeadGenerationActivity.this);
                    } else {
                        b.putString("componentArgument", "Add Lead");
                        LeadGenerationActivity.this.launchDetailsActivity(b,
                                "PINCode");
                    }
                }
            }
        };
    }

    public void performMyLeadsUpdate() {
        // A failed fetch is ignored and an empty result changes nothing. Otherwise each lead is
        // saved; a failed save is logged and the loop moves on. After the loop, the rebind and
        // scroll are posted to the UI thread because they touch views.
        WebServiceCallback cb = new WebServiceCallback() {

            @Override
            public void webServiceFail(String message, Bundle bundle) {
            }

            @Override
            public void webServiceCallback(
                    ArrayList<? extends ActiveRecord> records,
                    Bundle bundle) {
                if (!records.isEmpty()) {
                    // The cast assumes the module returns MyLead records.
                    ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) records;
                    for (MyLead qMyLead : listOfMyLeads) {
                        try {
                            qMyLead.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bindListViewContents(R.layout.attendees_row);
                            goToListViewPosition();
                        }
                    });

                }
            }
        };
        WebService ws = new JSONRPCWebService(cb);
        MyLeadsModule.getMyLeads(ws);
    }

    public void removeMyLead(String contactId) {
        // Success is handled exactly as in performMyLeadsUpdate. On failure this screen closes.
        WebServiceCallback cb = new WebServiceCallback() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
                if (!records.isEmpty()) {
                    ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) records;
                    for (MyLead qMyLead : listOfMyLeads) {
                        try {
                            qMyLead.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bindListViewContents(R.layout.attendees_row);
                            goToListViewPosition();
                        }
                    });

                }
            }

            @Override
            public void webServiceFail(String message, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LeadGenerationActivity.this.finish();
                    }
                });
            }

        };
        // The time is in whole seconds, so 5,999 ms gives 5.
        long timestamp = System.currentTimeMillis() / 1000;

        WebService ws = new JSONRPCWebService(cb);
        // Sends the contact id, an empty third argument and the seconds timestamp as a decimal
        // string.
        MyLeadsModule.removeFromMyLeads(ws, contactId, "", ""+timestamp);
    }

    @Override
    public void onRightMiddleBarButtonClick(Context c, String title) {
        exportMyLeads();
    }

    public void exportMyLeads() {
        /**
         * get Cursor of my leads
         */
        Cursor myLeadsCursor = MyLead.getMyLeads();
        // A count of zero shows "No Leads" and no email is composed.
        int myLeadCount = myLeadsCursor.getCount();
        if (myLeadCount == 0) {
            ActivityUtility.showShortToastMessage(getApplicationContext(), "No Leads");
        } else {
            // get the application name
            String appName = LocalizedString.getString(getApplicationContext(),
                    getString(R.string.AppName));
            // create subject text
            String mySubject = String.format("%s - My Leads", appName);
            // create body text
            String myBodyText = MyLead.prepareMyLeads(getApplicationContext(), appName);
            // launch email clients to send text
            ActivityUtility.showEmailComposer(this, "", mySubject, myBodyText);
        }
    }

    /**
     * A scan result is handled only when the result is RESULT_OK and the request code is not the
     * login one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 10914 is the login request code
        if (resultCode == RESULT_OK && requestCode != 10914) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
                    resultCode, intent);
            // A result that is not from the scanner gets the same not-found toast as below.
            if (scanResult == null) {
                Toast.makeText(this, "There is no information found on record. Please try again",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The scanned content is used both as the scanned object id to check for an earlier
            // scan and as the attendee key.
            Cursor existingScannedCursor = MyLead
                    .getMyScannedObjectForObjectId(scanResult.getContents());
            MyLead existingScannedObject = new MyLead(existingScannedCursor);
            Attendee qAttendee = new Attendee(scanResult.getContents());

            // A lead is accepted only if it was not scanned before and the attendee's "publish"
            // and "qmActive" values are both 1; anything else gets the not-found toast.
            if (scanResult != null && !existingScannedObject.exists()
                    && qAttendee.getInt("publish") == 1 && qAttendee.getInt("qmActive") == 1) {
                String scannedId = scanResult.getContents();
                // A second check on the pair of scanned attendee and current user's attendee id,
                // so a lead already held under another scanned id is not saved twice.
                MyLead qMyLead = new MyLead(scannedId, User.getUserAttendeeId());
                //Check for pre-existed leads
                if (!qMyLead.exists()) {
                    MyLead qMyLead1 = new MyLead();
                    // The scanned object id names the type, the scanned id and the time in
                    // seconds, so two scans within the same second get different ids.
                    qMyLead1.setValue("myScannedObjectId", "lead_" + scannedId + "_" + System.currentTimeMillis() / 1000);
                    qMyLead1.setValue("objectId", scannedId);
                    qMyLead1.setValue("attendeeId", User.getUserAttendeeId());
                    qMyLead1.setValue("qmActive", "1");
                    qMyLead1.setValue("objectType", "lead");
                    try {
                        qMyLead1.save();
                        // Runs only after the local save succeeds; if the save throws, the server
                        // is not told, but the details screen below still opens.
                        addLeadQR(qAttendee.getString("attendeeId"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Opens the attendee's details whether the lead was new or already held.
                Bundle bundle = new Bundle();
                bundle.putLong("ID", qAttendee.getId());
                launchDetailsActivity(bundle, "AttendeeDetails");
            } else {
                // pop toast
                Toast.makeText(this, "There is no information found on record. Please try again",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addLeadQR(String attendeeId) {
        // Only reports the outcome with a toast on the UI thread; local data is not changed either
        // way.
        WebServiceCallback cb = new WebServiceCallback() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ActivityUtility.showShortToastMessage(LeadGenerationActivity.this, "Lead Added");
                    }
                });
            }

            @Override
            public void webServiceFail(String message, Bundle bundle) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(LeadGenerationActivity.this, "Your contact cannot be saved at the moment", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        long timestamp = System.currentTimeMillis() / 1000;

        WebService ws = new JSONRPCWebService(cb);
        // The timestamp is in whole seconds, as in removeMyLead.
        MyLeadsModule.addToMyLeads(ws, attendeeId, "", ""+timestamp);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case DIALOG_LOGIN_ALERT:
                // The dialog cannot be dismissed by back or an outside tap; the user must choose
                // Yes or Later.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(
                                "You must be logged in to use Lead Generation. Would you like to login now?")
                        .setCancelable(false).setTitle("Login Required")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int id) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
                                        true);
                                // The request code 10914 marks the login request, which
                                // onActivityResult excludes from scan handling.
                                launchDetailsActivityForResult(LeadGenerationActivity.this, bundle,
                                        "LoginDetails",
                                        10914);

                            }
                        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            // Later simply closes the dialog.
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
    protected void onDestroy() {
        // The list cursor is closed before the base class tears the activity down.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

}
