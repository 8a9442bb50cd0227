/*
 * onCreate resolves the screen's component through QMCommon.initActivity and copies the shared
 * result into fields at once. The header bar and title then read qComponent, and setTabs builds
 * one tab activity per configured QMTab, each launched with this screen's index so it resolves the
 * same component. onStart reports analytics, onStop may end the session, and onDestroy unregisters
 * the screen receiver and closes kept cursors. onSaveInstanceState carries the launch extras so
 * that a recreated screen resolves the same component.
 */
package com.dralatix.qmactivity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.receiver.ScreenReceiver;

import java.util.Hashtable;

/**
 * Tabbed screen with the same component setup, header bar, analytics and cleanup as QMActivity.
 * Subclasses set their layout (holding the TabHost), then call setupActivity, bindContents,
 * styleViews and setTabs.
 */
public abstract class QMTabActivity extends TabActivity implements QMInterface {

	private static final String TAG = QMTabActivity.class.getSimpleName();

	/**
	 * Null when the launch carried no valid index or detail key. The QMCommon helpers then fall
	 * back to defaults, but addComponentTabs needs it set.
	 */
	protected QMComponent qComponent = null;
	/**
	 * -1 when no dashboard index was given; this value is passed on to tabs and detail screens.
	 */
	private int qComponentIndex = -1;
	/**
	 * Cursors kept through QMCommon.manageCursor; they are closed in onDestroy.
	 */
	private Hashtable<String, Cursor> qCursorsRepo;
	private BroadcastReceiver mScreenReceiver;

	protected Button centerMiddleBarButton;
	protected Button rightMiddleBarButton;
	protected Button leftMiddleBarButton;
	protected ProgressBar loadingProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenReceiver = new ScreenReceiver();
		// Saved state wins over the launch extras; it holds those extras too, as
		// onSaveInstanceState copies them in.
		QMCommon.initActivity((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState, this,
				mScreenReceiver);
		// Copied at once, because the next screen's initActivity overwrites QMCommon's shared
		// values.
		qComponentIndex = QMCommon.getComponentIndex();
		qComponent = QMCommon.getComponent();
		qCursorsRepo = QMCommon.getCursorsRepo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		QMCommon.onStart(this);
		// Runs on every start, so coming back to the screen reports again.
		reportEventAnalytics();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the header buttons when the screen returns from the stopped state.
		setButtonHeader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed even when universal search is off, in which case nothing
		// opens.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			launchSearchView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setupActivity() {
		// All of these read qComponent and find views, so this must run after onCreate and after
		// the layout is set.
		QMCommon.setHome(this, qComponent);
		setTitle();
		QMCommon.setBackground(this, qComponent);
		setButtonHeader();
	}

	protected void setButtonHeader() {
		QMCommon.setHeaderSectionBackGround(this);
		rightMiddleBarButton = QMCommon.setRightMiddleBarButton(this, qComponent);
		centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
		leftMiddleBarButton = QMCommon.setLeftMiddleBarButton(this, qComponent);
		loadingProgressBar = QMCommon.setLoadingProgressBar(this, qComponent);
	}

	/**
	 * Uses the "activity_title" extra when present, else the component title.
	 */
	protected final void setTitle() {
		Bundle extras = getIntent().getExtras();
		// A missing extra gives "", which setActivityTitle replaces with the component title.
		String title = (extras != null && extras.containsKey("activity_title")) ? extras.getString("activity_title") : "";
		QMCommon.setActivityTitle(this, qComponent, title);
	}

	protected void launchSearchView() {
		QMCommon.launchSearchView(this);
	}

	protected abstract void bindContents();

	protected abstract void styleViews();

	/**
	 * Adds one tab per configured QMTab of the component.
	 */
	protected abstract void setTabs();

	protected int getNumberOfTabs() {
		return (qComponent != null && qComponent.tabs != null) ? qComponent.tabs.size() : 0;
	}

	/**
	 * One tab per configured QMTab, running the activity named by the tab's tabClass, else by the
	 * component argument GeneralTabClass, else defaultTabClass; it gets the tab's argument as
	 * "componentArgument" and this component's index.
	 */
	protected void addComponentTabs(Class<?> defaultTabClass) {
		// qComponent must be set before this runs, because its arguments are read here unguarded.
		String generalTabClass = qComponent.getArgument(QMComponent.ARG_TAB_CLASS);
		for (int i = 0; i < getNumberOfTabs(); i++) {
			QMTab aTab = qComponent.tabs.get(i);
			String className = defaultTabClass.getName();
			// For example, a tab without a tabClass, on a component whose GeneralTabClass is set,
			// uses that general class after trimming.
			if (!TextUtils.isEmpty(aTab.tabClass)) {
				className = aTab.tabClass.trim();
			} else if (!TextUtils.isEmpty(generalTabClass)) {
				className = generalTabClass.trim();
			}
			try {
				Intent intent = new Intent(this, Class.forName(className));
				intent.putExtra("componentArgument", aTab.argument);
				// "component_index" is the key initActivity reads, so a tab that is a base screen
				// resolves this same dashboard component.
				intent.putExtra("component_index", getComponentIndex());
				addTab(i, aTab, intent);
			} catch (ClassNotFoundException e) {
				// A tab whose class is missing is skipped, but i still advances, so later tabs
				// keep their configured positions in their tags.
				Log.d(TAG, "ClassNotFoundException - " + className + " Failed to load class from xml");
			}
		}
	}

	/**
	 * Adds the tab "tag" + i showing the intent, under the tab's title and icon; an icon name that
	 * matches no drawable gives an indicator without one.
	 */
	protected void addTab(int i, QMTab aTab, Intent intent) {
		TabHost.TabSpec aSpec = getTabHost().newTabSpec("tag" + i);
		// An unknown name gives 0, which buildIndicator shows without an icon.
		int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());
		try {
			aSpec.setIndicator(buildIndicator(aTab.title, drawable));
		} catch (Resources.NotFoundException e) {
			aSpec.setIndicator(buildIndicator(aTab.title, 0));
		}
		aSpec.setContent(intent);
		getTabHost().addTab(aSpec);
	}

	/**
	 * Tab indicator (layout tab_indicator) with the title and, when drawable is not 0, the icon;
	 * an unknown drawable throws Resources.NotFoundException.
	 */
	protected View buildIndicator(String title, int drawable) {
		// Inflated against the tab widget without attaching, so its layout params come from the
		// widget and the TabHost adds the view itself.
		View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView label = (TextView) indicator.findViewById(R.id.tab_label);
		ImageView icon = (ImageView) indicator.findViewById(R.id.tab_icon);
		label.setText(title);
		if (drawable != 0) {
			icon.setImageDrawable(getResources().getDrawable(drawable));
		} else {
			icon.setVisibility(View.GONE);
		}
		return indicator;
	}

	@Override
	public void refresh() {
		// Refresh requests from observers end here, by rebinding the contents.
		bindContents();
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
	}

	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
	}

	@Override
	public void onLeftMiddleBarButtonClick(Context c, String title) {
	}

	public final void reportEventAnalytics() {
		if (qComponent != null && shouldReportAnalytics()) {
			// The event name is the one configured for the component's type; a type without a name
			// sends nothing.
			QMCommon.sendAnalytics(this, Globals.analytics.get(qComponent.type), getAnalyticsParams());
		}
	}

	public void reportAnalytics(String eventName, String... params) {
		if (TextUtils.isEmpty(eventName)) {
			// An empty name falls back to the component's configured name; without a component,
			// nothing is sent.
			eventName = qComponent != null ? Globals.analytics.get(qComponent.type) : "";
		}
		QMCommon.sendAnalytics(this, eventName, params);
	}

	public boolean shouldReportAnalytics() {
		// Returning false skips both the start report and ending the session in onStop.
		return true;
	}

	protected String[] getAnalyticsParams() {
		return new String[] {
			""
		};
	}

	public void launchDetailsActivity(Bundle extras, String key) {
		QMDetailComponent component = QMCommon.getDetailComponent(key);
		if (component != null) {
			// No flags are added, and an unknown key launches nothing.
			QMCommon.launchDetailsActivity(this, component, extras, key);
		}
	}

	public void launchDetailsActivityForResult(Context context, Bundle extras, String key, int requestCode) {
		QMDetailComponent component = QMCommon.getDetailComponent(key);
		if (component != null) {
			QMCommon.launchDetailsActivityForResult(context, component, extras, key, requestCode);
		}
	}

	public int getComponentIndex() {
		return qComponentIndex;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (shouldReportAnalytics()) {
			QMCommon.resetApplicationStatus(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and closes cursors before super, while the screen is still
		// intact.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The launch extras are copied into the saved state because onCreate reads saved state
		// instead of the intent after recreation; without them, a recreated screen would lose its
		// component.
		if (getIntent().getExtras() != null) {
			outState.putAll(getIntent().getExtras());
		}
	}
}
