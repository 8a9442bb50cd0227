/*
 * Serves as a base for fragment-based screens. onCreate hands the launch extras, or the restored
 * state, to QMCommon.initActivity. onSaveInstanceState fills that restored state with the same
 * extras. onCreate then reads back the component, its index and a cursor repository that later
 * calls use. Subclasses call setupActivity to build the home, title, background and search parts
 * and the header bar, and the component drives the header buttons, detail launches and the
 * analytics sent on start. Dialog fragments are shown and dismissed by tag, observer calls go to
 * an internal subject, and onDestroy clears cursors, unregisters the database receiver and drops
 * all observers.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;

import java.util.Hashtable;

public abstract class QMFragmentActivity extends FragmentActivity implements QMInterface, QMComponentLauncher, ObservableSubject {

	private final static String TAG = QMFragmentActivity.class.getSimpleName();

	/**
	 * Component describing this screen, read from QMCommon in onCreate; it stays null until then,
	 * and the analytics, header, home and title code all pass it on.
	 */
	protected QMComponent qComponent = null;
	/**
	 * Holds -1 until onCreate reads the index from QMCommon.
	 */
	private int qComponentIndex = -1;
	/**
	 * Cursors registered through manageCursor under a string key; cleared and handed to QMCommon
	 * in onDestroy.
	 */
	private Hashtable<String, Cursor> qCursorsRepo;
	private BroadcastReceiver mScreenReceiver;
	BroadcastReceiver mDbReceiver;
	private IntentFilter mUpdateFilter;
	protected ObserverableSubjectImpl mObservable;
	
	/**
	 * Assigned in setButtonHeader; setLoadingProgressBarVisible dereferences it, so the header
	 * must be built first.
	 */
	protected ProgressBar loadingProgressBar;
	
	protected Button rightMiddleBarButton;
	protected Button centerMiddleBarButton;
	protected Button leftMiddleBarButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenReceiver = new ScreenReceiver();
		// When restoring, savedInstanceState holds the intent extras copied in
		// onSaveInstanceState, so initActivity reads the same keys on first launch and after
		// recreation. It must run before the three getters below, which read what it stored.
		QMCommon.initActivity(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState, this, mScreenReceiver);
		qComponentIndex = QMCommon.getComponentIndex();
		qComponent = QMCommon.getComponent();
		qCursorsRepo = QMCommon.getCursorsRepo();
		mUpdateFilter = new IntentFilter(
				"com.dralatix.quickstart.database.newDatabaseUpdateService.updateCompleted");

		mDbReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.dralatix.quickstart.database.newDatabaseUpdateService.downloadCompleted")) {
					
				}
			}
		};
		// Registered here and unregistered in onDestroy.
		registerReceiver(mDbReceiver, mUpdateFilter);
		// Created last in onCreate; the observer methods below call it directly, so they cannot be
		// used before onCreate has run.
		mObservable = new ObserverableSubjectImpl();
	}
	
	@Override
	protected void onStart() {
        super.onStart();
		reportEventAnalytics();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the header buttons and progress bar each time the activity returns from being
		// stopped, replacing the references held in the fields.
		setButtonHeader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = false;
		// Only the search key reaches the else branch; any other key, back included, goes to the
		// framework. The search key is consumed by opening the search view and reports true.
		if((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode != KeyEvent.KEYCODE_SEARCH){
			keyProcessed = super.onKeyDown(keyCode, event);
		}else{
			ActivityUtility.showDebugMessage(this, "Search clicked");
			launchSearchView();
			keyProcessed = true;
		}
		return keyProcessed;

	}

	/**
	 * Subclasses call this to build the shared screen parts; home, title, background and header
	 * all read qComponent, so onCreate must have run.
	 */
	protected void setupActivity() {
		setHome();
		setTitle();
		setBackground();
		setSearchAction();
		setButtonHeader();
	}
	
	protected abstract void bindContents();

	protected abstract void styleViews();
	
	protected void setButtonHeader(){				
		QMCommon.setHeaderSectionBackGround(this);
		rightMiddleBarButton = QMCommon.setRightMiddleBarButton(this, qComponent);
		centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
		leftMiddleBarButton = QMCommon.setLeftMiddleBarButton(this, qComponent);
		loadingProgressBar = QMCommon.setLoadingProgressBar(this, qComponent);
	}

	protected void launchSearchView() {
		QMCommon.launchSearchView(this);
	}

	/**
	 * Called from onStart on each start. It sends nothing when no component was found or the
	 * subclass opts out. Otherwise the event name comes from Globals.analytics keyed by the
	 * component type, with getAnalyticsParams as the parameters.
	 */
	public final void reportEventAnalytics(){
		
		if(qComponent!=null && shouldReportAnalytics()){
			String[] params = getAnalyticsParams();			
			QMCommon.sendAnalytics(this, Globals.analytics.get(qComponent.type), params);
		}
		
	}

	/**
	 * A null or empty event falls back to the component's analytics name, or to an empty string
	 * when there is no component; the parameters pass through unchanged.
	 */
	public void reportAnalytics(String event, String... param){

		if(TextUtils.isEmpty(event)){
			if(qComponent != null){
				event = Globals.analytics.get(qComponent.type);
			}else{
				event = "";
			}
		}

		QMCommon.sendAnalytics(this, event, param);		
	}

	//Sub-classes can override this to stop analytics from being reported
	public boolean shouldReportAnalytics(){
		return true;
	}

	/**
	 * The default is a one-element array holding an empty string, not an empty array.
	 */
	protected String[] getAnalyticsParams() {
		return new String[] {""};
	}

	protected String[] getAnalyticsDisappearingParams() {
		return new String[] {""};
	}
	
	protected final void setTitle(String _title){
		QMCommon.setActivityTitle(this, qComponent, _title);
	}
	
	/**
	 * Uses the "activity_title" intent extra when present; with no extras or no such key the title
	 * is set to an empty string.
	 */
	protected final void setTitle(){
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("activity_title")){
			
			setTitle(bundle.getString("activity_title"));
			
		}else{
			
			setTitle("");			
		}

	}

	private final void setHome() {
		QMCommon.setHome(this, qComponent);
	}

	private final void setSearchAction() {
		QMCommon.setupSearchButtonAction(this);
	}

	/**
	 * A failure to load the component background is only logged at debug level, so the screen
	 * still opens without it.
	 */
	protected void setBackground() {
		try {
			QMCommon.setBackground(this, qComponent);
		} catch (Exception e) {
			Log.d(TAG, "Error: "+ e.getMessage() +"Failed to load background from resource.");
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


	/**
	 * Static lookup of the detail component for a type; null means the type has none, which
	 * hasDetailsComponent turns into false.
	 */
	public static final QMDetailComponent getDetailComponent(String type) {
		return QMCommon.getDetailComponent(type);
	}

	public static final boolean hasDetailsComponent(String type) {
		QMDetailComponent comp = QMCommon.getDetailComponent(type);
		return comp != null;
	}

	/**
	 * When no detail component exists for the type the call does nothing, with no log or error.
	 */
	@Override
	public void launchDetailsActivity(Bundle bundle, String type) {

		QMDetailComponent detailComponent = getDetailComponent(type);
		if (detailComponent != null) {
			QMCommon.launchDetailsActivity(this, detailComponent, bundle, type);
		}
	}	
	
	@Override
	public void launchDetailsActivity(Bundle bundle, String type, int... transitions) {

		QMDetailComponent detailComponent = getDetailComponent(type);
		if (detailComponent != null) {
			QMCommon.launchDetailsActivity(this, detailComponent, bundle, type,  transitions);
		}
	}	
	/**
	 * Launches from the given context rather than this activity, so the caller picks which one
	 * receives the result for the request code.
	 */
	@Override
	public void launchDetailsActivityForResult(Context context, Bundle bundle, String type, int request) {

		QMDetailComponent detailComponent = getDetailComponent(type);
		if (detailComponent != null) {
			QMCommon.launchDetailsActivityForResult(context, detailComponent, bundle, type, request);
		}
	}
	
	/**
	 * Any fragment already holding dialogTag is removed in the same transaction, so showing twice
	 * with one tag leaves a single dialog. The transaction goes on the back stack under the tag
	 * and DialogFragment.show commits it, so back dismisses the dialog.
	 */
	protected void launchDialog(DialogFragment dialogFrag, String dialogTag){
		
		FragmentManager qFragManager = getSupportFragmentManager();
		if(qFragManager == null){
			Log.d(TAG, "FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
		}else{
			FragmentTransaction ft = qFragManager.beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			
			// Create and show the dialog.			
			Fragment prev = qFragManager.findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(dialogTag);
			dialogFrag.show(ft, dialogTag);
		}
		
	}
	
	/**
	 * When a fragment with the tag exists, it is removed and the top back-stack entry is popped,
	 * undoing the entry launchDialog added. The transaction is committed either way, empty if
	 * nothing matched.
	 */
	protected void dismissDialogFragment(String dialogTag){
		
		FragmentManager qFragManager = getSupportFragmentManager();
		if(qFragManager == null){
			Log.d(TAG, "FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
		}else{
			FragmentTransaction ft = qFragManager.beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			
			// Dismiss dialogFrag.		
			Fragment prev = qFragManager.findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
				qFragManager.popBackStack();
			}
			ft.commit();
		}
		
	}
	
	public int getComponentIndex() {
		return qComponentIndex;
	}

	protected void manageCursor(Cursor cursor, String idx) {
		QMCommon.manageCursor(qCursorsRepo, cursor, idx);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Status is reset only for screens that report analytics, the same gate
		// reportEventAnalytics uses.
		if(shouldReportAnalytics()){
			QMCommon.resetApplicationStatus(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Cursors are cleared before the repository goes to QMCommon.onDestroy, and
		// super.onDestroy runs last, after the receiver and observers are released.
		QMCommon.clearCursorRepo(qCursorsRepo);
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		unregisterReceiver(mDbReceiver);
		if(mObservable != null){
			mObservable.removeAllObservers();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies the launch extras into the saved state so onCreate can pass this bundle to
		// initActivity in place of getIntent().getExtras().
		if (getIntent().getExtras() != null) { 
			outState.putAll(getIntent().getExtras());
		}
		
	}
	
	/**
	 * Posts to the UI thread so background work can toggle the bar; GONE rather than INVISIBLE
	 * also frees its space in the layout.
	 */
	public void setLoadingProgressBarVisible(final boolean flag){		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(flag){
					loadingProgressBar.setVisibility(View.VISIBLE);
				}else{
					loadingProgressBar.setVisibility(View.GONE);
				}				
			}
		});
	}
	
	/**
	 * Empty default handlers for the header buttons; subclasses override the ones they need.
	 */
	@Override
	public void onRightMiddleBarButtonClick(Context c, String logoField) {
	}

	@Override
	public void onCenterMiddleBarButtonClick(Context c, String logoField) {
		
	}

	@Override
	public void onLeftMiddleBarButtonClick(Context c, String logoField) {
		
	}
	
	/**
	 * Observers are keyed by tag, and the bookkeeping lives in ObserverableSubjectImpl.
	 */
	@Override
	public void registerObserver(Object tag, Handler observer) {
		mObservable.registerObserver(tag, observer);		
	}

	@Override
	public void unRegisterObserver(Object tag) {
		mObservable.unRegisterObserver(tag);		
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();		
	}
	
	@Override
	public void notifyObservers(int message) {
		mObservable.notifyObservers(message);
	}
	
}
