/*
 * Runs background database updates as an Android service: creation starts a frequent reminder and
 * a first run, and each reminder callback starts another. A run asks the server whether anything
 * changed since the stored server timestamp, then either downloads a whole new database file or
 * applies a delta update, showing progress in a notification. mRunning allows one run at a time,
 * and each path that ends a run goes through serviceCompleted, which clears it.
 */
package com.dralatix.quickstart.database;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.DatabaseUpdateCheckModule;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import java.util.ArrayList;

public class NewDatabaseUpdateService extends Service
        implements BackgroundDatabaseUpdateReminder.BackgroundDatabaseUpdateReminderCallback {
    public static final String DOWNLOAD_FINISHED = "com.dralatix.quickstart.database.newDatabaseUpdateService.downloadCompleted";
    public static final String UPDATE_FINISHED = "com.dralatix.quickstart.database.newDatabaseUpdateService.updateCompleted";
    private static final String TAG = NewDatabaseUpdateService.class.getSimpleName();
    /**
     * Used only for the "Checking" notification; the progress notification and the notices from
     * serviceCompleted use other ids, so each can be shown or dismissed on its own.
     */
    private static final int UPDATE_SERVICE_NOTIFICATION_ID = 53241;
    private BackgroundDatabaseUpdateReminder mDbReminder;
    private NotificationUtility.ProgressNotification pNote;
    private boolean mRunning = false;
    // Server time of the last update check; a full download holds every change up to it.
    private long mCheckVintage = 0;

    // BEGIN SERVICE LIFECYCLE FUNCTIONS
    @Override
    public void onCreate() {
        super.onCreate();

        pNote = new NotificationUtility().new ProgressNotification(this,
                6789, "Updating...", null);
        // The service passes itself in and implements the reminder's callback interface, whose
        // shouldTriggerBackgroundDatabaseUpdate re-enters start(); onDestroy stops the reminder.
        mDbReminder = BackgroundDatabaseUpdateReminder
                .getInstance(this);
        mDbReminder
                .startOrResetDBUpdateReminder(BackgroundDatabaseUpdateReminder.DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_FREQUENT);

        start();
    }

    @Override
    public void onDestroy() {
        mDbReminder.stopDBUpdateReminder();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start requests are pending; the work begins in onCreate, so later startService calls
        // only reach this log line.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
    }

    // END SERVICE LIFECYCLE FUNCTIONS

    // BEGIN WORKER FUNCTIONS

    private void start() {
        // A call during a run, such as a reminder firing mid-download, does nothing instead of
        // starting a second request.
        if (!mRunning) {
            if (Globals.isOnline(this)) {
                // The flag is set before the request is started; the request's callbacks run on
                // another thread and clear it through serviceCompleted.
                mRunning = true;
                checkForUpdate();
            } else {
                // Offline, the run ends at once: serviceCompleted cancels the progress
                // notification and, with both strings empty, posts nothing.
                serviceCompleted("", "");
                mRunning = false;
            }
        }
    }

    private void checkForUpdate() {
        WebService ws = new JSONRPCWebService(new WebServiceCallback() {

            @Override
            public void webServiceFail(String errorMessage, Bundle args) {

                NotificationUtility.dismissNotification(
                        NewDatabaseUpdateService.this,
                        UPDATE_SERVICE_NOTIFICATION_ID);
                Log.d(TAG, "Failed to get responses from Database Update Check: " + errorMessage);
                serviceCompleted("", "");

            }

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> responses,
                    Bundle args) {

                NotificationUtility.dismissNotification(
                        NewDatabaseUpdateService.this,
                        UPDATE_SERVICE_NOTIFICATION_ID);

                // A null args bundle counts as "no update", so the next reminder checks again.
                if (args != null && args.getBoolean("db_update")) {
                    // Read only when a full download completes; a delta update leaves the stored
                    // timestamp to the update module.
                    mCheckVintage = args.getLong("vintage");
                    databaseUpdate(args.getBoolean("db_download"));
                } else {
                    pNote.cancel();
                    serviceCompleted("", "");
                }
            }
        });

        // The check and both update requests send the stored server timestamp as a decimal string,
        // so each asks only for changes newer than it.
        String lastUpdateTimestamp = String.valueOf(Database
                .getLastServerUpdate(this));
        DatabaseUpdateCheckModule.startUpdateCheck(ws, lastUpdateTimestamp,
                false);

        NotificationUtility.showNotification(this,
                UPDATE_SERVICE_NOTIFICATION_ID,
                "Checking for database update...", "Database update", null);
    }

    /**
     * Results arrive through the progress interface; a failed delta update arrives as webServiceFail
     * and ends the run, so the next reminder checks again.
     */
    private void databaseUpdate(final boolean shouldDownloadDB) {

        WebService ws = new JSONRPCWebService(new WebServiceCallback() {

            @Override
            public void webServiceFail(String errorMessage, Bundle args) {
                Log.d(TAG, "Database update failed: " + errorMessage);
                serviceCompleted("", "");
            }

            @Override
            public void webServiceCallback(
                    ArrayList<? extends ActiveRecord> response, Bundle args) {

            }
        });
        DatabaseUpdateModule.DatabaseUpdateProgressInterface cb = new DatabaseUpdateModule.DatabaseUpdateProgressInterface() {

            @Override
            public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status,
                    int progress) {
                // The bar always follows progress, while only the three listed statuses change the
                // title, for example UpdatingDb at 40 gives "Applying updates...40%"; any other
                // status keeps the previous title.
                pNote.updateProgress(progress);
                switch (status) {
                    case DownloadingDb:
                        pNote.updateTitle("Downloading updates..." + progress + "%");
                        break;
                    case UpdatingDb:
                        pNote.updateTitle("Applying updates..." + progress + "%");
                        break;
                    case DownloadingUpdates:
                        pNote.updateTitle("Downloading updates..." + progress + "%");
                        break;
                }
            }

            @Override
            public void onDatabaseUpdateCompleted() {
                Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true;
                updateCompleted();
            }

            @Override
            public void onDatabaseDownloadStart() {

            }

            @Override
            public void onDatabaseDownloadCompleted(String dbPath,
                    String dbContext) {
                Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true;
                // Later delta updates start from the check that led to this download.
                Database.setLastServerUpdate(mCheckVintage);
                downloadCompleted(dbPath, dbContext);
            }
        };

        if (shouldDownloadDB) {
            // For a context named Default the file name handed to getDbPath is
            // "_DefaultConferenceDB.db", a separate file from the one in use until the swap.
            String dbContext = DatabaseInfo.getCurrentContextName("Default");
            String tempDBFile = Database.getDbPath("_" + dbContext + "ConferenceDB.db", dbContext);

            DatabaseUpdateModule.startDownload(ws, cb, String.valueOf(Database
                    .getLastServerUpdate(this)), "", tempDBFile);
        } else {
            DatabaseUpdateModule.startUpdate(ws, cb, String.valueOf(Database
                    .getLastServerUpdate(this)), "");
        }
    }

    /**
     * A notice with id 4 is posted only when title or text is non-empty: ("", "Update completed")
     * posts one, ("", "") posts none. Clearing mRunning last lets the next start() go ahead.
     */
    private void serviceCompleted(String title, String text) {
        pNote.cancel();
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {
            NotificationUtility.showNotification(this,
                    4, title, text,
                    null);
        }
        mRunning = false;
    }

    private void updateCompleted() {
        serviceCompleted("", "Update completed");

        Intent data = new Intent(NewDatabaseUpdateService.UPDATE_FINISHED);
        // An ordered broadcast reaches receivers one at a time in priority order, and any of them
        // may abort it.
        sendOrderedBroadcast(data, null);
    }

    private void downloadCompleted(String dbPath, String dbContext) {
        // The file is marked ready, DOWNLOAD_FINISHED is sent and the preference is set before the
        // swap is tried, so receivers hear of the download even when swapDatabase returns false.
        Database.markReadyToSwap(dbContext, dbPath);
        Intent data = new Intent(NewDatabaseUpdateService.DOWNLOAD_FINISHED);
        sendOrderedBroadcast(data, null);
        QMSharedPreferenceUtility.putBooleanSharedPreferences(getApplicationContext(),
                "shouldDBJSONUpdateRequest", true);
        // Only a successful swap also sends UPDATE_FINISHED; either way serviceCompleted then
        // posts "Download completed" under id 4, replacing an "Update completed" notice posted
        // under the same id.
        if (Database.swapDatabase()) {
            updateCompleted();
        }
        serviceCompleted("", "Download completed");
    }

    // END WORKER FUNCTIONS

    // BEGIN DATABASE REMINDER CALLBACK

    @Override
    public void shouldTriggerBackgroundDatabaseUpdate() {
        start();
    }

    // END DATABASE REMINDER CALLBACK

    // BEGIN BINDER CONFIG

    public class LocalBinder extends Binder {
        /**
         * onBind returns null, so a binding client gets no binder from this service; getService
         * only hands out the enclosing instance.
         */
        public NewDatabaseUpdateService getService() {
            return NewDatabaseUpdateService.this;
        }
    }
    // END BINDER CONFIG
}
