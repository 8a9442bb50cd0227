/*
 * Shows one article: the inherited title and date, a web view with the HTML description, and a
 * View Online button when the article has a link. Taps on the button or on the title link report
 * the article id to analytics.
 */
package com.dralatix.conference.article.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public class ArticleDetailsActivity extends ParentDetailsActivity implements TextUtility.TextUtilsCallback {

	private WebView mWebView;
	private Button mViewOnlineButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate loads mDetailObject, which must exist before setupActivity and
		// bindContents read it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summary_details);
		setupActivity();

		mWebView = (WebView) findViewById(R.id.summaryWebView);
		mViewOnlineButton = (Button) findViewById(R.id.summaryDetailsButton);
		
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("articleId", mDetailObject.getObjectId());
	
		bindContents();
		styleViews();
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// TextUtils.isEmpty treats null as empty, so an article without a link hides the button.
		if(TextUtils.isEmpty(mDetailObject.getString("link"))){
			mViewOnlineButton.setVisibility(View.GONE);
		} else {
			mViewOnlineButton.setVisibility(View.VISIBLE);
			TextUtility.setClickableTextViewToURL(
					mViewOnlineButton, 
					"View Online", 
					mDetailObject.getString("link"), 
					QMDefaultStyleSheet.getButtonTextColor(), 
					ArticleDetailsActivity.this, 
					false,
					ArticleDetailsActivity.this);
		}
		
		// A null description becomes an empty page. U+FFFD replacement characters are swapped for
		// the &#39; apostrophe entity before the text is wrapped in HTML in the primary colour.
		String htmlContent =  TextUtility.getHTMLStringContentForWebView( ((mDetailObject.getString("description") != null) ? mDetailObject.getString("description").replace(String.valueOf((char) 65533),"&#39;") : "" ), Globals.STYLE.PRIMARY_RGB_COLOR);
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void emailClicked(String email) {
	}

	@Override
	public void phoneClicked(String phone) {
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("ArticleWebSite",mDetailObject.getObjectId());
	}

}
