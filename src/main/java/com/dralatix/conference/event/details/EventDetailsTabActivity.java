/*
 * Tabbed event details screen that adds three optional text lines to the inherited views: blue
 * session, accreditation and lawyers only. onCreate runs layout, setup, binding, styling, the
 * inherited tab setup and hideTab, in that order. setupActivity must find the three TextViews
 * before bindContents and styleViews use them. Each line shows its string from mEvent when it is
 * non-empty and is removed with GONE otherwise.
 */
package com.dralatix.conference.event.details;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class EventDetailsTabActivity extends ParentTabDetailsActivity {

    private final static String TAG = EventDetailsTabActivity.class.getSimpleName();

    protected TextView mBlueSessionTV;
    protected TextView mLawyerSessionTV;
    protected TextView mAccreditationSessionTV;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.event_tab_details);
    setupActivity();
    bindContents();
    styleViews();
    setTabs();
    hideTab();
  }

  @Override
  protected void setupActivity() {
    super.setupActivity();

    mBlueSessionTV = (TextView) findViewById(R.id.blueSession);
    mLawyerSessionTV = (TextView) findViewById(R.id.lawyerSession);
    mAccreditationSessionTV = (TextView) findViewById(R.id.accreditation);
  }

  @Override
  protected void bindContents() {
    super.bindContents();

      // Values come from the inherited mEvent; a null or empty string hides the line so it takes
      // no space.
      String blueSession = mEvent.getString("blueSessionOnly");
      if (TextUtils.isEmpty(blueSession)) {
      mBlueSessionTV.setVisibility(View.GONE);
    }
    else {
          mBlueSessionTV.setText(blueSession);
        mBlueSessionTV.setVisibility(View.VISIBLE);
    }
      
      String accreditation = mEvent.getString("accreditation");
      if (TextUtils.isEmpty(accreditation)) {
      mAccreditationSessionTV.setVisibility(View.GONE);
    }
    else {
          mAccreditationSessionTV.setText(accreditation);
        mAccreditationSessionTV.setVisibility(View.VISIBLE);
    }
      
      // The key is "lawyersOnly" and it fills mLawyerSessionTV.
      String lawyerOnly = mEvent.getString("lawyersOnly");

      
      
      if (TextUtils.isEmpty(lawyerOnly)) {
      mLawyerSessionTV.setVisibility(View.GONE);
    }
      else {
          mLawyerSessionTV.setVisibility(View.VISIBLE);
          mLawyerSessionTV.setText(lawyerOnly);
      }
      
     
  }



  @Override
  protected void styleViews() {
    super.styleViews();
    // Styling is applied to all three views, including hidden ones.
    mLawyerSessionTV.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
    mBlueSessionTV.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
    mAccreditationSessionTV.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

    TextUtility.setTextSize(mLawyerSessionTV, QMDefaultStyleSheet.getDefaultTextSize());
    TextUtility.setTextSize(mBlueSessionTV, QMDefaultStyleSheet.getDefaultTextSize());
    TextUtility.setTextSize(mAccreditationSessionTV, QMDefaultStyleSheet.getDefaultTextSize());

    mLawyerSessionTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    mBlueSessionTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    mAccreditationSessionTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
  }
}
