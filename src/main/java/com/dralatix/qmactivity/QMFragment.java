/*
 * Base fragment that sets itself up through QMCommon much as QMActivity does, and reads the table
 * id, tab title and tab position from its arguments. Its host activity must implement
 * QMComponentLauncher, which receives every detail launch. The fragment also registers a Handler
 * with the host, as ObservableSubject, under the fragment's tag; a message with what == 2 makes it
 * run refresh, and so bindContents. Each onStart sends analytics. onDestroy gives the screen
 * receiver and cursors back to QMCommon and invalidates any held ActiveRecord.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public abstract class QMFragment extends Fragment {
  
    private static final String TAG = QMFragment.class.getSimpleName();
  
  public interface BundleFragment {
    public void addOnItemClickListenerBundleValues(Bundle bundle);
  }

  protected BundleFragment bundleAdder;
  protected Context mContext;
  protected QMComponent qComponent;
  /**
   * Stays at -1 until onCreate copies the index from QMCommon.
   */
  protected int qComponentIndex = -1;
  
  protected Handler mHandlerRefresh;
  
  private ObservableSubject mObserverable;
  
  protected Hashtable<String, Cursor> qCursorsRepo;
  
  protected QMComponentLauncher mComponentLauncher;
  private BroadcastReceiver mScreenReceiver;
  
  protected ActiveRecord mObject;
  
  protected View mView;
  protected int mLayout;
  
  protected long mRecordId = 0;
  protected String mTableId = "";
  protected String mTableTitle = "";
  protected int mTablePosition = 0;
  
  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
      mContext = activity;
      
    super.onAttach(activity);
    try {
      // If the host is not a QMComponentLauncher, the failed cast is rethrown as
      // IllegalArgumentException naming this fragment's tag.
      mComponentLauncher = (QMComponentLauncher) activity;
    } catch (Exception e) {
        throw new IllegalArgumentException(ActivityUtility.getObjectTag(this) + " must implement " + QMComponentLauncher.class.getSimpleName());
    }

    try {
      // A failed cast is only printed, which leaves mObserverable null.
      mObserverable = (ObservableSubject) activity;
    } catch (Exception e) {
        e.printStackTrace();
    }
  
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    this.mScreenReceiver = new ScreenReceiver();
    // Saved state takes precedence over the arguments; onSaveInstanceState copies the arguments
    // into it.
    QMCommon.initActivity(
        (savedInstanceState == null) 
            ? this.getArguments()
            : savedInstanceState
        , this.getActivity(),
        this.mScreenReceiver);

    this.qComponentIndex = QMCommon.getComponentIndex();
    this.qComponent = QMCommon.getComponent();
    this.qCursorsRepo = QMCommon.getCursorsRepo();

    // Falls back to the global context when onAttach has not set one.
    if(mContext == null) {
      mContext = Globals.context;
    }
	  
    // With no arguments these default to "", "" and 0. If arguments exist but lack a key,
    // getString gives null and getInt gives 0.
    mTableId = (getArguments() != null) ? getArguments().getString(QMBundleKeys.TABLE_ID) : "";
    mTableTitle = (getArguments() != null) ? getArguments().getString(QMBundleKeys.EVENT_TAB_TITLE) : "";
    mTablePosition = (getArguments() != null) ? getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX) : 0;

    // Read here so that onCreateView can inflate it; subclasses override getFragmentLayout to
    // supply it.
    mLayout = getFragmentLayout();
    
    // Registers under the fragment's tag, so the handler receives the host's notifications.
    this.mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
	  
  }

  @Override
  public void onStart() {
    super.onStart();

    this.reportAnalytics();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Only non-empty arguments are copied in.
      if(getArguments() != null && getArguments().size() > 0) {
          outState.putAll(getArguments());
      }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mView = inflater.inflate(mLayout, container, false);
    TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout),
        View.GONE);
    return mView;
  }
  
  protected void setupFragment(View view) {
  }
  
  protected void bindContents() {
    TextUtility.setViewVisibility(mView.findViewById(R.id.contents), View.VISIBLE);
  }
  
  /**
   * Method to style views in the fragments containing.
   */
  protected abstract void styleViews();
  
  public void refresh(){
	bindContents();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
  
  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // releases the screen receiver initActivity registered for this fragment
    QMCommon.onDestroy(getActivity(), this.mScreenReceiver, this.qCursorsRepo);


    // An invalidation failure is logged, not rethrown, so teardown still completes.
    if (mObject != null) {
        try {
            this.mObject.invalidate();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }
  }

  /**
   * This is a static version of get component.
   * 
   * @param key
   * @return
   */
  public static final QMDetailComponent getDetailComponent(String key) {
      return QMCommon.getDetailComponent(key);
  }

  /**
   * Each launch method only delegates to the host activity cast in onAttach.
   */
  public void launchDetailsActivity(Bundle extras, String key) {
    this.mComponentLauncher.launchDetailsActivity(extras, key);
  }

  public void launchDetailsActivity(Bundle extras, String key, int... flags) {
    this.mComponentLauncher.launchDetailsActivity(extras, key, flags); 
  }
  
  public void launchDetailsActivityForResult(Context context, Bundle extras, String key, int requestCode) {
    this.mComponentLauncher.launchDetailsActivityForResult(context, extras, key, requestCode);
  }
  
  protected int getFragmentLayout() {
    return 0;
  }
  
  /**
   * Package-private and called from onStart. It sends getDetailId, "" by default, as the single
   * parameter.
   */
  void reportAnalytics() {
    if (this.qComponent != null) {
      String lineup = getDetailId();
      QMCommon.sendAnalytics(this.mContext, Globals.analytics
          .get(this.qComponent.type), lineup);
    }
  }
  
  protected String getDetailId() {
    return "";
  }
  
  /**
   * With an empty name and no component this sends "". The varargs overload below leaves the name
   * as it was, so reportAnalytics(null, "a", "b") with no component passes null.
   */
  public void reportAnalytics(String eventName, String parameter) {
    if (TextUtils.isEmpty(eventName)) {
      eventName = this.qComponent != null ? Globals.analytics
          .get(this.qComponent.type) : "";
    }
    QMCommon.sendAnalytics(this.mContext, eventName, parameter);
  }
  
  public void reportAnalytics(String eventName, String... params) {
    if (TextUtils.isEmpty(eventName) && this.qComponent != null) {
      eventName = Globals.analytics.get(this.qComponent.type);
    }
    QMCommon.sendAnalytics(this.mContext, eventName, params);
  }
  
  public boolean hasContentToShow(Bundle bundle) {
    return true;
  }
  
  /**
   * Created lazily once and reused, so repeated calls return the same Handler.
   */
  private Handler getFragmentObserverHandler() {
    if (mHandlerRefresh == null) {
    	mHandlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          // Messages that handleObserverMessage does not handle fall through to Handler's default
          // handling.
          if (!handleObserverMessage(msg)) {
            super.handleMessage(msg);
          }
        }

      };
    }

    return mHandlerRefresh;
  }

  protected boolean handleObserverMessage(Message msg) {
    // Subclasses can override this to handle more codes and call super for code 2. Returning false
    // passes the message to the default handler.
    boolean handled = true;

    switch (msg.what) {

    // observer asks for a reload of the contents
    case 2:
      refresh();
      break;

    default:
      handled = false;
    }

    return handled;
  }
  
}
