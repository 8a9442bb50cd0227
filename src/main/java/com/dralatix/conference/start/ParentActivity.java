package com.dralatix.conference.start;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.push.MyGCM;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.database.NewDatabaseUpdateService;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BackgroundMessageUpdater;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.WebServiceCacheService;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Standard Parent Main Dashboard Class
 */
public abstract class ParentActivity extends QMFragmentActivity implements RotatingBannerAds.BannerAdCallback, BackgroundMessageUpdater.BackgroundMessageUpdaterCallBack {

    protected static BackgroundMessageUpdater mMessageUpdater;
    private static final ArrayList<ParentActivity> sDashboards = new ArrayList<ParentActivity>();
    private static final String TAG = ParentActivity.class.getSimpleName();

    protected ViewPager mMainIconPager;
    protected CirclePageIndicator mIndicator;
    protected ImageView mMainHeaderView;
    protected ArrayList<ViewGroup> mainIconViews;
    protected MainIconPagerAdapter mAdapter;

    protected ImageView mBannerAdImageView;
    protected RotatingBannerAds mBanners;

    protected RelativeLayout mMainContentView;

    protected View msgBadgeView;
    protected TextView msgBadgeNumberTV;
    protected static boolean firstStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflate main layout
        setContentView(R.layout.main);

        ActivityUtility.getWindowHeight(this);
        ActivityUtility.getWindowWidth(this);

        mMainIconPager = (ViewPager)findViewById(R.id.horizontalPager);
    	mIndicator = (CirclePageIndicator)findViewById(R.id.pagerIndicator);
        mMainHeaderView = (ImageView)findViewById(R.id.mainHeaderView);

        /*
         * available screen height below the main logo,
         * stored in the preferences for laying out the main icons
         */
        int pixesAvailable = ActivityUtility.getWindowHeight(this) - getMainLogoHeight();

        QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "deviceIsTablet", isDeviceATablet());

        /**
         * If there are more icons than fit on a single page, the page
         * indicator is shown and its height is subtracted from the available pixels
         */
        if (Globals.components.size() > ActivityUtility.getTotalNumberOfIconsPerPage()) {
            pixesAvailable -= mIndicator.getLayoutParams().height;
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        // Start Database update service
        startService(new Intent(this, NewDatabaseUpdateService.class));

        /**
         * Enable/setup the banner ad, if activated
         */
        mBannerAdImageView = (ImageView)findViewById(R.id.mainBannerAd);
        enableBannerAd(Globals.SETTINGS.BANNER_AD_ENABLED);
        if (mBannerAdImageView != null && mBannerAdImageView.getVisibility() != View.GONE) {
            pixesAvailable -= (mBannerAdImageView.getLayoutParams().height + 20);
        }

        /**
         * Start Background Message Update
         * Through BackgroundMessageUpdater class
         */
        if (mMessageUpdater == null){
            // only start a new BackgroundMessageUpdater if the master reference is null
            mMessageUpdater = new BackgroundMessageUpdater(getApplicationContext(), this);
            mMessageUpdater.startMessageUpdate();
        }
        // the newest dashboard receives the badge updates
        mMessageUpdater.setCallback(this);
        sDashboards.add(this);
        QMSharedPreferenceUtility.putIntSharedPreferences(this, "pixelsAvaialble", pixesAvailable);
        layoutButtons();
    }//end onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // refresh the unread message badge
        if (msgBadgeNumberTV != null) {
            int updateNumber = mMessageUpdater.getNumberOfUnreadMessages();
            if (updateNumber == 0) {
                msgBadgeView.setVisibility(View.INVISIBLE);
            } else {
                msgBadgeView.setVisibility(View.VISIBLE);
                msgBadgeNumberTV.setText(String.valueOf(updateNumber));
            }
        }

        /**
         * Resume banner rotation
         */
        if (mBanners != null){
            mBanners.startRotate();
        }
    }

    @Override
    public void updateMessageBadge(final int numberOfUnreadMsg) {
        runOnUiThread(new Runnable() {
            final int num = numberOfUnreadMsg;

            @Override
            public void run() {
                if (msgBadgeNumberTV != null) {
                    if (num == 0) {
                        msgBadgeView.setVisibility(View.INVISIBLE);
                    } else {
                        msgBadgeView.setVisibility(View.VISIBLE);
                        msgBadgeNumberTV.setText(String.valueOf(num));
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void onBannerAdClick(final String bannerId, String title, String url) {

    }

    /**
     * Invoked upon creating the main activity GUI
     *
     * @param toEnable Should the rotating banner ad be enabled or not.
     */
    private void enableBannerAd(boolean toEnable) {
        if (toEnable) {
            mBanners = new RotatingBannerAds(this, mBannerAdImageView, "", this);
            mBannerAdImageView.setVisibility(View.VISIBLE);
        } else {
            mBannerAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Are we returning to Main Screen from launching another activity?
     */
    protected boolean isFirstApplicationStart() {
        // the following boolean indicates whether it's the first time this onActivityResult function is being ran
        // it needs to be updated after it is checked
        boolean firstTime = QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "firstOnActivityResult");
        if (firstTime) {
            QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "firstOnActivityResult", false);
        }
        return firstTime;
    }

    /**
     * sets up the main icon buttons to open particular activities when clicked
     */
    private void layoutButtons() {
        getMainScreenMainIconButtons();
        mAdapter = new MainIconPagerAdapter(getSupportFragmentManager(), mainIconViews);
        mMainIconPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mMainIconPager);
        mIndicator.setFillColor(QMDefaultStyleSheet.getPrimaryColor());
        mIndicator.setPageColor(QMDefaultStyleSheet.getSecondaryColor());
        mIndicator.setStrokeColor(QMDefaultStyleSheet.getSecondaryColor());

    }

    protected abstract View.OnClickListener getMainIconOnClickListener(int i);

    protected ArrayList<ViewGroup> getMainScreenMainIconButtons() {
        ArrayList<ViewGroup> mainIconViews;
        if (this.mainIconViews != null) {
            mainIconViews = this.mainIconViews;
        } else {
            ArrayList<QMComponent> comps = Globals.components;
            final int compsSize = comps.size();
            LayoutInflater inflater = getLayoutInflater();
            this.mainIconViews = new ArrayList<ViewGroup>();
            for (int i = 0; i < compsSize; i++) {
                QMComponent comp = comps.get(i);
                if (comp.className.contains("Events") || comp.className.contains(".event.tracks.")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "eventComponentTitle", comp.title);
                }
                if (comp.className.contains("Documents")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "documentComponentTitle", comp.title);
                }
                if (comp.className.contains(".exhibitor.")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "exhibitorComponentTitle", comp.title);
                }
                if (comp.className.contains("Surveys")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "surveyComponentTitle", comp.title);
                }
                if (comp.className.contains("Speakers")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "speakerComponentTitle", comp.title);
                }
                if (comp.className.contains("Notes")) {
                    QMSharedPreferenceUtility.putStringSharedPreferences(getApplicationContext(), "noteComponentTitle", comp.title);
                }
                if (comp.className.contains("Message")) {
                    ViewGroup msgVg = (ViewGroup) inflater.inflate(R.layout.badge_button, null);
                    Button msgIv = (Button) msgVg.findViewById(R.id.main_icon_image);
                    TextView msgTv = (TextView) msgVg.findViewById(R.id.main_icon_name);
                    msgBadgeView = (View) msgVg.findViewById(R.id.mainMsgBadgeView);
                    msgBadgeNumberTV = (TextView) msgVg.findViewById(R.id.mainMsgBadgeNumber);
                    if (comp.icon == null) {
                        try {
                            throw new NullPointerException("The component ICON IS NULL for the className='" + comp.className + "'");
                        } catch (Exception e) {
                            Log.e("MainEventActivity -> ParentActivity", "Failed Loading 'application.xml'", e);
                            Globals.killAppInDebug();
                        }
                    } else {
                        int imageRsId = this.getResources().getIdentifier(comp.icon, "drawable", this.getPackageName());
                        if (imageRsId != 0) {
                            msgIv.setBackgroundResource(imageRsId);
                        } else {
                            imageRsId = this.getResources().getIdentifier(comp.icon, "drawable", this.getPackageName());
                            msgIv.setBackgroundResource(imageRsId);
                        }
                        msgTv.setText(comp.title);
                        msgTv.setTextColor(Color.WHITE);
                        /*
						 * Establish click action handlers
						 */
                        View.OnClickListener onClickListener = getMainIconOnClickListener(i);
                        msgVg.setOnClickListener(onClickListener);
                        msgTv.setOnClickListener(onClickListener);
                        msgIv.setOnClickListener(onClickListener);
                        this.mainIconViews.add(msgVg);
                    }

                } else {

                    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.main_icon, null);
                    Button iv = (Button) vg.findViewById(R.id.main_icon_image);
                    TextView tv = (TextView) vg.findViewById(R.id.main_icon_name);
                    if (comp.icon == null) {
                        try {
                            throw new NullPointerException("The component ICON IS NULL for the className='" + comp.className + "'");
                        } catch (Exception e) {
                            Log.e("MainEventActivity -> ParentActivity", "Failed Loading 'application.xml'", e);
                            Globals.killAppInDebug();
                        }
                    } else {
                        int imageRsId = this.getResources().getIdentifier(comp.icon, "drawable", this.getPackageName());
                        if (imageRsId != 0) {
                            iv.setBackgroundResource(imageRsId);
                        } else {
                            imageRsId = this.getResources().getIdentifier(comp.icon, "drawable", this.getPackageName());
                            iv.setBackgroundResource(imageRsId);
                        }
                        tv.setText(comp.title);
                        tv.setTextColor(Color.WHITE);
                        /*
						 * Establish click action handlers
						 */
                        View.OnClickListener onClickListener = getMainIconOnClickListener(i);
                        vg.setOnClickListener(onClickListener);
                        tv.setOnClickListener(onClickListener);
                        iv.setOnClickListener(onClickListener);
                        this.mainIconViews.add(vg);
                    }
                }
            }
            mainIconViews = this.mainIconViews;
        }
        return mainIconViews;
    }

    /**
     * This function returns true if the device executing this version of the app is a
     * tablet or false if it is a phone. Assumes that if the user-agent string
     * contains the string 'mobile' then this is a phone and not a tablet
     *
     * @return true if the device is a tablet, false if it is a phone
     */
    private boolean isDeviceATablet() {
        final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layout);
        final WebView qWV = (WebView) mainLayout.findViewById(R.id.tabletTestWebview);
        qWV.setVisibility(View.VISIBLE);
        final WebSettings webSettings = qWV.getSettings();
        final String userAgentString = webSettings.getUserAgentString();
        qWV.setVisibility(View.GONE);
        mainLayout.removeView(qWV);

        return !userAgentString.toLowerCase().contains("mobile");
    }

    protected void checkForJSONDBUpdateRequest() {
        boolean shouldUserJSONRequestUpdate = QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "shouldDBJSONUpdateRequest", false);
        if (shouldUserJSONRequestUpdate) {
            QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "shouldDBJSONUpdateRequest", false);
            forceDBUpdate();
        }
    }

    protected void forceDBUpdate() {
        // do nothing if device is not connected to the internet
        if (!Globals.isOnline(this)) {
            ActivityUtility.showShortToastMessage(this, "No internet connection.Please check your network setup and try again");
            return;
        }
        // have BackgroundDatabaseUpdateReminder perform update
        // get a reference to BackgroundDatabaseUpdateReminder
        BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
        // have it force an update
        reminder.forceUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register the device for push notifications with the attendee id
        MyGCM.registerWithQS(this, User.getUserAttendeeId());

        /**
         * If a database swap occurred, start the web service cache service
         */
        if (Database.swapDatabase()) {
            startService(new Intent(this, WebServiceCacheService.class));
            checkForJSONDBUpdateRequest();
        }

        /**
         * pretends there is no hardware menu key so the overflow menu is shown
         */
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception sysEx) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        /**
         * If they leave app then pause banner rotation
         */
        if (mBanners != null){
            mBanners.stopRotate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sDashboards.remove(this);
        // the updater stops with the last dashboard, so a recreated dashboard starts a new one;
        // otherwise the newest dashboard left takes the badge updates
        if (sDashboards.isEmpty() && mMessageUpdater != null) {
            mMessageUpdater.stopMessageUpdate();
            mMessageUpdater = null;
        } else if (mMessageUpdater != null) {
            mMessageUpdater.setCallback(sDashboards.get(sDashboards.size() - 1));
        }
    }

    /**
     * Obtains the Height of the Main Logo (Header) and returns it,
     * falling back to the background when no drawable is set.
     *
     * @return integer logo Height
     */
    private int getMainLogoHeight() {
        int height = mMainHeaderView.getDrawable() != null ? mMainHeaderView.getDrawable().getIntrinsicHeight() :
                mMainHeaderView.getBackground().getIntrinsicHeight();
        return height;
    }
}
