/*
 * Gives activities shared setup, lifecycle handling, analytics and launching of detail screens,
 * with most of the work done by QMCommon. onCreate has QMCommon initialise the activity from saved
 * state or launch extras, then copies the component, its index and a cursor repository out of
 * QMCommon into fields. Subclasses call setupActivity to build the header and implement
 * bindContents, which refresh runs. On start it reports analytics, on stop it resets application
 * status when analytics are enabled, and on destroy it returns the screen receiver and cursor
 * repository to QMCommon and unregisters the database receiver.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;

import java.util.Hashtable;

public abstract class QMActivity extends Activity implements QMInterface {

    /**
     * Log tag, used when the component background fails to load.
     */
    private static final String TAG = QMActivity.class.getSimpleName();

    /**
     * Stays null until onCreate reads it from QMCommon, so the analytics methods check it before
     * reading its type.
     */
    protected QMComponent qComponent = null;
    /**
     * Stays at -1 until onCreate copies the index from QMCommon.
     */
    private int qComponentIndex = -1;

    /**
     * Shared with QMCommon: manageCursor adds to it, and onDestroy passes it back for release.
     */
    private Hashtable<String, Cursor> qCursorsRepo;

    protected Button homeBarButton;
    protected Button centerMiddleBarButton;
    protected Button rightMiddleBarButton;
    protected Button leftMiddleBarButton;
    protected ProgressBar loadingProgressBar;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so those two calls must
	 * stay paired.
	 */
	BroadcastReceiver mDbReceiver;
	private IntentFilter mUpdateFilter;

    /**
     * Created before initActivity so the same instance can be handed to QMCommon.onDestroy later.
     */
    private BroadcastReceiver mScreenReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenReceiver = new ScreenReceiver();

        // Saved state takes precedence over the intent extras. On recreation it already holds
        // those extras, because onSaveInstanceState copies them in.
        QMCommon.initActivity((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState, this,
                mScreenReceiver);

        // These getters return what initActivity has just set up, so they must run after it.
        qComponentIndex = QMCommon.getComponentIndex();
        qComponent = QMCommon.getComponent();
        qCursorsRepo = QMCommon.getCursorsRepo();
        
		// Only broadcasts carrying exactly this action are delivered to mDbReceiver.
		mUpdateFilter = new IntentFilter(
				"com.dralatix.quickstart.database.newDatabaseUpdateService.updateCompleted");
		mDbReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent
						.getAction()
						.equals("com.dralatix.quickstart.database.newDatabaseUpdateService.downloadCompleted")) {
				}
			}

		};
		registerReceiver(mDbReceiver, mUpdateFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including returns from other screens, so analytics are sent each
        // time the activity becomes visible.
        QMCommon.onStart(this);
        reportEventAnalytics();

        if (mShouldRefresh) {
            refresh();
            // Clearing the flag means a refresh requested once runs on a single start only.
            mShouldRefresh = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the activity returns from a stop, the header buttons and progress bar are fetched
        // again from QMCommon rather than kept.
        setButtonHeader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and every key other than search go to the default handling. Only search is
        // consumed, and returning true stops the system from also handling it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Empty defaults for QMInterface; subclasses override the buttons they use.
     */
    @Override
    public void onRightMiddleBarButtonClick(Context c, String context) {
    }

    @Override
    public void onCenterMiddleBarButtonClick(Context c, String context) {
    }

    @Override
    public void onLeftMiddleBarButtonClick(Context c, String context) {
    }

    /**
     * Builds the header in a fixed order: home button, title, background, then the middle bar
     * buttons and progress bar.
     */
    protected void setupActivity() {
        setHome();
        setTitle();
        setBackground();
        setButtonHeader();
    }

    /**
     * Each field is overwritten with the view QMCommon returns for the current qComponent.
     */
    protected void setButtonHeader() {
        QMCommon.setHeaderSectionBackGround(this);
        rightMiddleBarButton = QMCommon.setRightMiddleBarButton(this, qComponent);
        centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
        leftMiddleBarButton = QMCommon.setLeftMiddleBarButton(this, qComponent);
        loadingProgressBar = QMCommon.setLoadingProgressBar(this, qComponent);
    }

    protected void launchSearchView() {
        QMCommon.launchSearchView(this);
    }

    protected abstract void bindContents();

    protected abstract void styleViews();

    private boolean mShouldRefresh = false;

    @Override
    public void refresh() {
        bindContents();
    }

    /**
     * Final, so subclasses shape it only through shouldReportAnalytics and getAnalyticsParams. The
     * event name is looked up in Globals.analytics by the component's type.
     */
    public final void reportEventAnalytics() {

        if (qComponent != null && shouldReportAnalytics()) {
            String[] params = getAnalyticsParams();
            QMCommon.sendAnalytics(this, Globals.analytics.get(qComponent.type), params);
        }
    }

    public boolean shouldReportAnalytics() {
        return true;
    }

    /**
     * A null or empty event name falls back to the component type's event name, or to "" when
     * there is no component. For example, reportAnalytics(null, "x") sends the type's event with
     * parameter "x".
     */
    public void reportAnalytics(String eventName, String... params) {
        if (TextUtils.isEmpty(eventName)) {
            eventName = qComponent != null ? Globals.analytics.get(qComponent.type) : "";
        }
        QMCommon.sendAnalytics(this, eventName, params);
    }

    protected final void startAnalytics() {
        QMCommon.startAnalyticsSession(this, DatabaseInfo.getCurrentContextName("default"));
    }

    public void stopAnalytics() {
        QMCommon.stopAnalyticsSession();
    }

    /**
     * Default parameters are one empty string; subclasses override to add their own.
     */
    public String[] getAnalyticsParams() {
        return new String[] {
            ""
        };
    }

    protected String[] getAnalyticsDisappearingParams() {
        return new String[] {
            ""
        };
    }

    /* Controlling the progress bar */
    protected void setProgressBarVisible(final boolean isVisible) {

        // Posted with runOnUiThread so it may be called from worker threads. GONE also removes the
        // bar's layout space, unlike INVISIBLE.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isVisible) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    protected final void setTitle(String _title) {
        QMCommon.setActivityTitle(this, qComponent, _title);
    }

    /**
     * Uses the "activity_title" extra when present, and otherwise passes an empty title to
     * QMCommon.
     */
    protected final void setTitle() {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("activity_title")) {
            setTitle(extras.getString("activity_title"));
        } else {
            setTitle("");
        }
    }

    protected void setHome() {
        homeBarButton = QMCommon.setHome(this, qComponent);
    }

    protected void setBackground() {

        // A failure only logs at debug level, so the activity keeps its current background.
        try {
            QMCommon.setBackground(this, qComponent);
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage() + "Failed to load background from resource.");
        }

    }

    protected void setBackground(int resource) {

        try {
            QMCommon.setBackground(this, resource);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void setBackgroundColor(int color) {

        try {
            QMCommon.setBackgroundColor(this, color);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final QMDetailComponent getDetailComponent(String key) {
        return QMCommon.getDetailComponent(key);
    }

    /**
     * True exactly when getDetailComponent finds a component for the key.
     */
    public static final boolean hasDetailsComponent(String key) {
        QMDetailComponent component = QMCommon.getDetailComponent(key);
        return component != null;
    }

    /**
     * Without a matching component this overload logs and launches nothing; the flags and
     * for-result overloads return silently.
     */
    public void launchDetailsActivity(Bundle extras, String key) {
        QMDetailComponent component = QMActivity.getDetailComponent(key);
        if (component != null) {

            QMCommon.launchDetailsActivity(this, component, extras, key);
        } else {
            Log.d("QMActivity", "Unable to find component details in xml");
        }

    }

    public void launchDetailsActivity(Bundle extras, String key, int... flags) {
        QMDetailComponent component = QMActivity.getDetailComponent(key);
        if (component != null) {
            QMCommon.launchDetailsActivity(this, component, extras, key, flags);
        }

    }

    public void launchDetailsActivityForResult(Context context, Bundle extras, String key, int requestCode) {
        QMDetailComponent component = QMActivity.getDetailComponent(key);
        if (component != null) {
            // Launches from the given context rather than this activity.
            QMCommon.launchDetailsActivityForResult(context, component, extras, key, requestCode);
        }
    }

    public int getComponentIndex() {
        return qComponentIndex;
    }

    protected void manageCursor(Cursor cursor, String key) {
        QMCommon.manageCursor(qCursorsRepo, cursor, key);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Tied to shouldReportAnalytics, so subclasses that turn analytics off also skip the
        // status reset.
        if (shouldReportAnalytics()) {
            QMCommon.resetApplicationStatus(this);
        }
    }

    @Override
    protected void onDestroy() {

        // QMCommon cleanup and unregistering run before super.onDestroy.
        QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		unregisterReceiver(mDbReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
            // All intent extras are copied into the saved state so that onCreate can pass them to
            // initActivity after recreation.
            outState.putAll(getIntent().getExtras());
        }

    }

}
