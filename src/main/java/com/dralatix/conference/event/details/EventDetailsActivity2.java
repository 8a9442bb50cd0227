/*
 * Details screen that adds the event's HTML description to the inherited fields. The description
 * is shown in a transparent WebView after the parent binding, and tapped links open in the device
 * browser instead of inside the WebView.
 */
package com.dralatix.conference.event.details;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.ActivityUtility;

public class EventDetailsActivity2 extends ParentDetailsActivity {

  private WebView mDescriptionWebView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.event_details2);
    setupActivity();
    bindContents();
  }

  @Override
  protected void setupActivity() {
    super.setupActivity();
    // Found here so it exists before bindContents loads content into it.
    mDescriptionWebView = (WebView) findViewById(R.id.eventDetailsDescriptionWebView);
    mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  protected void bindContents() {
    super.bindContents();
    // The "description" value is loaded as UTF-8 HTML, with the same fixed string given as base
    // and history URL.
    mDescriptionWebView.loadDataWithBaseURL(
        "www.fake.com",
        mDetailObject.getString("description"),
        "text/html",
        "utf-8",
        "www.fake.com");
    mDescriptionWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ActivityUtility.openInDeviceBrowser(EventDetailsActivity2.this, url);
        // Returning true marks the URL as handled, so the WebView does not navigate away from the
        // description.
        return true;
      }
    });
  }
}
