/*
 * Static helpers shared by the base screens. A screen's onCreate calls initActivity and then reads
 * back the index, component and cursor repository. Its setup calls the header bar, title and
 * background helpers, and its lifecycle methods call onStart, resetApplicationStatus and
 * onDestroy. Navigation builds intents to detail components from Globals.detailComponents,
 * carrying the detail key and the dashboard index so the next screen's initActivity resolves them
 * again. onDestroy pairs with initActivity: it unregisters the receiver that initActivity
 * registered and closes the screen's kept cursors.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.model.DatabaseInfo;

import java.util.Hashtable;

/**
 * Shared helpers of the base screens. initActivity resolves the component of the screen being
 * created and keeps it, with its index and a fresh cursor repository, until the next screen is
 * initialised; the screen copies them right after the call.
 *
 * Header bar buttons are configured by the component's headers: a header whose key is the view
 * name (leftBarButton, leftMiddleBarButton, centerMiddleBarButton, rightMiddleBarButton) shows the
 * button with its icon, passes its titleOfActionClass to the click handler and, when actionClass is
 * set, opens that class instead. A middle button without a header, or with gone="true", is hidden.
 */
public class QMCommon {

	private static final String TAG = QMCommon.class.getSimpleName();

	/** Extra naming the detail component (its type) a details screen was launched for. */
	public static final String DETAIL_KEY = "detail_key";
	/** Fragment argument naming a detail component, see EventPagerFragment. */
	public static final String DETAIL_KEY_ARGUMENT = "com.dralatix.applicationstart.componentIndex";

	private static final String HOME_BUTTON_KEY = "leftBarButton";
	private static final String LEFT_BUTTON_KEY = "leftMiddleBarButton";
	private static final String CENTER_BUTTON_KEY = "centerMiddleBarButton";
	private static final String RIGHT_BUTTON_KEY = "rightMiddleBarButton";

	/**
	 * Shared hand-off state, overwritten by every initActivity, so a screen must copy it before
	 * another screen is initialised. An index of -1 means no dashboard component.
	 */
	private static int sComponentIndex = -1;
	private static QMComponent sComponent;
	private static Hashtable<String, Cursor> sCursorsRepo;

	/**
	 * Registers the screen receiver and resolves the component: "component_index" picks a dashboard
	 * component, a detail key picks a detail component and wins over the index.
	 */
	public static void initActivity(Bundle state, Activity activity, BroadcastReceiver screenReceiver) {
		// Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
		// is registered here and must be unregistered through onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		activity.registerReceiver(screenReceiver, filter);

		// The reset happens before the null check, so a screen launched without extras does not
		// inherit the previous screen's component, and each screen gets its own empty repository.
		sComponentIndex = -1;
		sComponent = null;
		sCursorsRepo = new Hashtable<String, Cursor>();
		if (state == null) {
			return;
		}
		if (state.containsKey(QMComponent.COMPONENT_INDEX)) {
			sComponentIndex = state.getInt(QMComponent.COMPONENT_INDEX, -1);
			// An index outside the list keeps the index but leaves the component null; for
			// example, index 3 with two components gives index 3 and no component.
			if (Globals.components != null && sComponentIndex >= 0 && sComponentIndex < Globals.components.size()) {
				sComponent = Globals.components.get(sComponentIndex);
			}
		}
		// DETAIL_KEY is set on intents built by getDetailsIntent; DETAIL_KEY_ARGUMENT is the
		// fallback key used in fragment arguments.
		String detailKey = state.getString(DETAIL_KEY);
		if (TextUtils.isEmpty(detailKey)) {
			detailKey = state.getString(DETAIL_KEY_ARGUMENT);
		}
		QMDetailComponent detail = getDetailComponent(detailKey);
		// A missing or unknown detail key leaves the dashboard component in place.
		if (detail != null) {
			sComponent = detail;
		}
	}

	public static int getComponentIndex() {
		return sComponentIndex;
	}

	public static QMComponent getComponent() {
		return sComponent;
	}

	public static Hashtable<String, Cursor> getCursorsRepo() {
		return sCursorsRepo;
	}

	/**
	 * Makes sure an analytics session runs while the app's screens are shown.
	 */
	public static void onStart(Activity activity) {
		if (!QuickAnalytics.hasAnalyticsSessionStarted()) {
			startAnalyticsSession(activity, DatabaseInfo.getCurrentContextName("Default"));
		}
	}

	public static void onDestroy(Activity activity, BroadcastReceiver screenReceiver, Hashtable<String, Cursor> cursorsRepo) {
		// The receiver must be the one passed to initActivity, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		activity.unregisterReceiver(screenReceiver);
		clearCursorRepo(cursorsRepo);
	}

	public static void clearCursorRepo(Hashtable<String, Cursor> cursorsRepo) {
		if (cursorsRepo == null) {
			return;
		}
		for (Cursor cursor : cursorsRepo.values()) {
			// A Hashtable holds no null values, so every entry is a cursor; cursors that are
			// already closed are skipped.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		cursorsRepo.clear();
	}

	/**
	 * Keeps the cursor under the key until the screen is destroyed; a cursor it replaces is closed.
	 */
	public static void manageCursor(Hashtable<String, Cursor> cursorsRepo, Cursor cursor, String key) {
		// A null cursor is ignored because a Hashtable cannot store it.
		if (cursor == null) {
			return;
		}
		// put returns the cursor the key held before. Putting the same cursor twice keeps it open,
		// while a different cursor under the same key closes the old one.
		Cursor previous = cursorsRepo.put(key, cursor);
		if (previous != null && previous != cursor && !previous.isClosed()) {
			previous.close();
		}
	}

	/**
	 * Ends the analytics session when the last screen of the task is closed.
	 */
	public static void resetApplicationStatus(Activity activity) {
		// isFinishing is false when a screen is recreated for a configuration change, and
		// isTaskRoot is false for screens above the first, so only closing the bottom screen ends
		// the session.
		if (activity.isFinishing() && activity.isTaskRoot()) {
			stopAnalyticsSession();
		}
	}

	/* Header bar */

	public static void setHeaderSectionBackGround(Activity activity) {
		View header = activity.findViewById(R.id.headerBarLayout);
		if (header != null) {
			header.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		}
	}

	public static Button setLeftMiddleBarButton(Activity activity, QMComponent component) {
		return setBarButton(activity, component, R.id.leftMiddleBarButton, LEFT_BUTTON_KEY);
	}

	public static Button setCenterMiddleBarButton(Activity activity, QMComponent component) {
		return setBarButton(activity, component, R.id.centerMiddleBarButton, CENTER_BUTTON_KEY);
	}

	public static Button setRightMiddleBarButton(Activity activity, QMComponent component) {
		return setBarButton(activity, component, R.id.rightMiddleBarButton, RIGHT_BUTTON_KEY);
	}

	private static Button setBarButton(final Activity activity, QMComponent component, final int viewId, String key) {
		// Layouts without this button get null back and nothing else happens.
		Button button = (Button) activity.findViewById(viewId);
		if (button == null) {
			return null;
		}
		QMHeader header = getHeader(component, key);
		// A missing header, or one marked gone, hides the button. A visible button keeps its
		// layout background unless the header names an icon.
		if (header == null || header.gone) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			setButtonIcon(activity, button, header.icon);
		}
		// Values are captured now, so a change to the component's headers takes effect only when
		// the button is set up again, as QMTabActivity does in onRestart.
		final String title = (header != null) ? header.titleOfActionClass : "";
		final String actionClass = (header != null) ? header.actionClass : null;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An actionClass wins over the screen callbacks; without one, a screen that is not
				// a QMInterface gets no click action.
				if (!TextUtils.isEmpty(actionClass)) {
					startActionClass(activity, actionClass, title);
				} else if (activity instanceof QMInterface) {
					QMInterface screen = (QMInterface) activity;
					if (viewId == R.id.leftMiddleBarButton) {
						screen.onLeftMiddleBarButtonClick(activity, title);
					} else if (viewId == R.id.centerMiddleBarButton) {
						screen.onCenterMiddleBarButtonClick(activity, title);
					} else {
						screen.onRightMiddleBarButtonClick(activity, title);
					}
				}
			}
		});
		return button;
	}

	public static ProgressBar setLoadingProgressBar(Activity activity, QMComponent component) {
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.loadingProgressBar);
		if (progressBar != null) {
			// The bar is always hidden here; the returned value is null when the layout has no
			// bar.
			progressBar.setVisibility(View.GONE);
		}
		return progressBar;
	}

	/**
	 * The home button returns to the dashboard (detail type ApplicationStart), or closes the
	 * screen when no dashboard is configured.
	 */
	public static Button setHome(final Activity activity, QMComponent component) {
		Button home = (Button) activity.findViewById(R.id.leftBarButton);
		if (home == null) {
			return null;
		}
		QMHeader header = getHeader(component, HOME_BUTTON_KEY);
		// Without a header, the home button stays visible with its layout background.
		if (header != null && header.gone) {
			home.setVisibility(View.GONE);
		} else if (header != null) {
			setButtonIcon(activity, home, header.icon);
		}
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dashboard is looked up at click time, not when the button is set up.
				QMDetailComponent start = getDetailComponent(QMDetailComponent.APPLICATION_START);
				if (start != null) {
					// CLEAR_TOP together with SINGLE_TOP brings an existing dashboard to the front
					// and finishes the screens above it, instead of stacking a new dashboard.
					launchDetailsActivity(activity, start, null, QMDetailComponent.APPLICATION_START,
							Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					activity.finish();
				}
			}
		});
		return home;
	}

	/**
	 * An empty title falls back to the component's title.
	 */
	public static void setActivityTitle(Activity activity, QMComponent component, String title) {
		// With a null component and an empty title, the title view is left empty.
		if (TextUtils.isEmpty(title) && component != null) {
			title = component.title;
		}
		TextView titleView = (TextView) activity.findViewById(R.id.titleTextView);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setTextColor(QMDefaultStyleSheet.getHeaderTitleColor());
			titleView.setTextSize(QMDefaultStyleSheet.getHeaderTitleSize());
		}
	}

	/**
	 * Uses the drawable named by the component's background; without one the window keeps its
	 * background.
	 */
	public static void setBackground(Activity activity, QMComponent component) {
		if (component == null || TextUtils.isEmpty(component.background)) {
			return;
		}
		// getIdentifier returns 0 when no drawable has that name; for example, "bg_main" resolves
		// only if R.drawable.bg_main exists. Unknown names leave the window as it is.
		int resource = activity.getResources().getIdentifier(component.background, "drawable", activity.getPackageName());
		if (resource != 0) {
			setBackground(activity, resource);
		}
	}

	public static void setBackground(Activity activity, int resource) {
		activity.getWindow().setBackgroundDrawableResource(resource);
	}

	public static void setBackgroundColor(Activity activity, int color) {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
	}

	/**
	 * A search button (view rightBarButton) is shown when universal search is enabled and
	 * configured; it opens the universal search.
	 */
	public static void setupSearchButtonAction(final Activity activity) {
		View searchButton = activity.findViewById(R.id.rightBarButton);
		if (searchButton == null) {
			return;
		}
		// Both the setting and a configured search component are needed; otherwise the button is
		// hidden and this method adds no listener.
		if (Globals.SETTINGS.SEARCH_UNIVERSAL_ENABLED && getDetailComponent(QMDetailComponent.UNIVERSAL_SEARCH_TYPE) != null) {
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchSearchView(activity);
				}
			});
		} else {
			searchButton.setVisibility(View.GONE);
		}
	}

	public static void launchSearchView(Activity activity) {
		QMDetailComponent search = getDetailComponent(QMDetailComponent.UNIVERSAL_SEARCH_TYPE);
		// Checked again because the keyboard search key calls this directly, skipping the button's
		// check.
		if (Globals.SETTINGS.SEARCH_UNIVERSAL_ENABLED && search != null) {
			launchDetailsActivity(activity, search, null, QMDetailComponent.UNIVERSAL_SEARCH_TYPE, Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
	}

	/* Navigation */

	public static QMDetailComponent getDetailComponent(String type) {
		if (type == null || Globals.detailComponents == null) {
			return null;
		}
		return Globals.detailComponents.get(type);
	}

	public static void launchDetailsActivity(Context context, QMDetailComponent component, Bundle bundle, String key, int... flags) {
		Intent intent = getDetailsIntent(context, component, bundle, key);
		// An unknown class name gives no intent, so nothing is launched beyond the logged error.
		if (intent == null) {
			return;
		}
		// Each flag is added to the intent's flags, so several flags combine.
		for (int flag : flags) {
			intent.addFlags(flag);
		}
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * For callers without a screen (e.g. Database); a context that is no activity gets a new task.
	 */
	public static void launchDetailsActivity(Context context, Bundle bundle, String key, int flag) {
		QMDetailComponent component = getDetailComponent(key);
		if (component != null) {
			launchDetailsActivity(context, component, bundle, key, flag);
		}
	}

	/**
	 * The context must be the activity that receives the result.
	 */
	public static void launchDetailsActivityForResult(Context context, QMDetailComponent component, Bundle bundle, String key, int requestCode) {
		Intent intent = getDetailsIntent(context, component, bundle, key);
		// A context that is not an Activity throws ClassCastException here.
		if (intent != null) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Intent to the component's class with the bundle and the detail key; null when the class is
	 * unknown. Without an index in the bundle, the launching screen's component index goes along,
	 * so screens opened from the details (e.g. its tabs) keep the dashboard component.
	 */
	private static Intent getDetailsIntent(Context context, QMDetailComponent component, Bundle bundle, String key) {
		try {
			Intent intent = new Intent(context, Class.forName(component.className));
			// The bundle's extras go in first, so a COMPONENT_INDEX in the bundle wins over the
			// screen's own, while the detail key always overwrites one from the bundle.
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			intent.putExtra(DETAIL_KEY, key);
			int index = getComponentIndex(context);
			// For example, launched from a screen with index 2 and a bundle without an index, the
			// intent gets 2. A bundle holding 5 keeps 5, and a screen with -1 adds nothing.
			if (!intent.hasExtra(QMComponent.COMPONENT_INDEX) && index >= 0) {
				intent.putExtra(QMComponent.COMPONENT_INDEX, index);
			}
			return intent;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "No class " + component.className + " for details type " + key, e);
			return null;
		}
	}

	private static int getComponentIndex(Context context) {
		// Only the base screen types carry an index; any other context gives -1, so no index is
		// added.
		if (context instanceof QMActivity) {
			return ((QMActivity) context).getComponentIndex();
		} else if (context instanceof QMFragmentActivity) {
			return ((QMFragmentActivity) context).getComponentIndex();
		} else if (context instanceof QMTabActivity) {
			return ((QMTabActivity) context).getComponentIndex();
		}
		return -1;
	}

	private static void startActionClass(Activity activity, String actionClass, String title) {
		try {
			Intent intent = new Intent(activity, Class.forName(actionClass));
			// QMTabActivity.setTitle reads this extra as the new screen's title.
			intent.putExtra("activity_title", title);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			// An unknown class name is only logged; the click then has no effect.
			Log.e(TAG, "No class " + actionClass + " for a header button", e);
		}
	}

	private static QMHeader getHeader(QMComponent component, String key) {
		if (component == null || component.headers == null) {
			return null;
		}
		for (QMHeader header : component.headers) {
			// The first matching header wins, and calling equals on the constant key tolerates a
			// header without a key.
			if (key.equals(header.key)) {
				return header;
			}
		}
		return null;
	}

	private static void setButtonIcon(Activity activity, Button button, String icon) {
		if (TextUtils.isEmpty(icon)) {
			return;
		}
		int resource = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());
		if (resource != 0) {
			// The icon replaces the button's background; an unknown drawable name keeps the
			// existing background.
			button.setBackgroundResource(resource);
		}
	}

	/* Analytics */

	/**
	 * Reports the event when it has a name; screens without an analytics name send nothing.
	 */
	public static void sendAnalytics(Context context, String event, String... params) {
		// Null or empty event names are skipped, so screens whose type has no analytics name
		// report nothing.
		if (!TextUtils.isEmpty(event)) {
			QuickAnalytics.getInstance().reportEvent(event, params);
		}
	}

	public static void startAnalyticsSession(Context context, String param) {
		// The application context outlives any single screen, so the session is not tied to the
		// screen that starts it.
		QuickAnalytics.getInstance().startSession(context.getApplicationContext(), param);
	}

	public static void stopAnalyticsSession() {
		// Stopping is skipped when no session is running.
		if (QuickAnalytics.hasAnalyticsSessionStarted()) {
			QuickAnalytics.getInstance().stopSession("");
		}
	}
}
