/*
 * Gathers the helpers screens use to fill and style views: setters that tolerate null, section
 * headers, HTML pages for web views, and text views that act as mail, phone or web links. The link
 * helpers style the view through styleClickable. With no target they clear the click listener;
 * otherwise they install one that reports to the optional TextUtilsCallback and then hands off to
 * ActivityUtility. The HTML helpers share buildHtmlPage and differ only in the viewport tag and in
 * encoding for loadData.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Static helpers for styling text views, building HTML for web views and making text clickable.
 * Every setter accepts a null view and then does nothing.
 */
public class TextUtility {

	/**
	 * One SecureRandom is created per process and shared by every call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Tells the screen which contact link the user followed (for analytics).
	 */
	public interface TextUtilsCallback {
		public void emailClicked(String email);

		public void phoneClicked(String phone);

		public void urlClicked(String url);
	}

	public static void setText(TextView tv, CharSequence text) {
		if (tv != null) {
			tv.setText(text);
		}
	}

	public static void setTextColor(TextView tv, int color) {
		if (tv != null) {
			tv.setTextColor(color);
		}
	}

	public static void setTextSize(TextView tv, float size) {
		if (tv != null) {
			tv.setTextSize(size);
		}
	}

	public static void setTextStyle(TextView tv, float size, int color, int typefaceStyle) {
		if (tv != null) {
			tv.setTextSize(size);
			tv.setTextColor(color);
			// defaultFromStyle uses the default font family, so any custom font already set on the
			// view is replaced.
			tv.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
		}
	}

	public static void setTextStylePrimary(TextView tv) {
		// The primary and secondary styles differ only in the colour taken from the style sheet.
		setTextStyle(tv, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
	}

	public static void setTextStyleSecondary(TextView tv) {
		setTextStyle(tv, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	public static void setTextVisibility(View v, int visibility) {
		// A plain alias of setViewVisibility.
		setViewVisibility(v, visibility);
	}

	public static void setViewVisibility(View v, int visibility) {
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public static void setViewVisibility(int visibility, View... views) {
		// Null entries are skipped one by one, so a layout that lacks some views still updates the
		// rest.
		for (View v : views) {
			setViewVisibility(v, visibility);
		}
	}

	public static void setTextBackgroundColor(View v, int color) {
		if (v != null) {
			v.setBackgroundColor(color);
		}
	}

	public static void setTextGravity(TextView tv, int gravity) {
		if (tv != null) {
			tv.setGravity(gravity);
		}
	}

	/**
	 * Puts the title into a section header (layout header_section, or a bare TextView). A colour
	 * of 0 or a size of 0 keeps what the layout gives.
	 */
	public static void setSectionHeaderView(View header, String title, int textColor, float textSize) {
		setSectionHeaderView(header, title, textColor, textSize, 0, 0);
	}

	/**
	 * As the four-argument form, plus the header's background colour and the colour of its
	 * separator line; 0 keeps the layout's colour.
	 */
	public static void setSectionHeaderView(View header, String title, int textColor, float textSize, int backgroundColor, int separatorColor) {
		if (header == null) {
			return;
		}
		// A bare TextView header is used itself; otherwise the text view is looked up by id. A
		// layout without that id makes setText a no-op.
		TextView tv = (header instanceof TextView) ? (TextView) header : (TextView) header.findViewById(R.id.sectionHeaderTextView);
		setText(tv, title);
		if (textColor != 0) {
			setTextColor(tv, textColor);
		}
		// A negative size is ignored as well, not only 0.
		if (textSize > 0) {
			setTextSize(tv, textSize);
		}
		if (backgroundColor != 0) {
			header.setBackgroundColor(backgroundColor);
		}
		// Also searched in a bare TextView. findViewById on a plain view returns null unless its
		// own id matches, so the separator step is then skipped.
		View separator = header.findViewById(R.id.sectionHeaderSeparator);
		if (separator != null && separatorColor != 0) {
			separator.setBackgroundColor(separatorColor);
		}
	}

	/**
	 * Wraps an HTML fragment into a page with the given text colour and a transparent background.
	 */
	public static void setTextInWebView(WebView webView, String html, String hexColor) {
		setTextInWebView(webView, html, hexColor, true);
	}

	/**
	 * Loads the text into the web view; wrapInHtml=false loads it as a complete page.
	 */
	public static void setTextInWebView(WebView webView, String html, String hexColor, boolean wrapInHtml) {
		if (webView == null) {
			return;
		}
		String content = wrapInHtml ? buildHtmlPage(html, hexColor, false) : html;
		// loadDataWithBaseURL takes the content as-is, so # and % need no encoding on this path.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	/**
	 * A page for WebView.loadData: the characters loadData reads as URL syntax (% # \ ?) are
	 * percent-encoded, so colours like "#000000" and entities like "&#39;" survive.
	 */
	public static String getHTMLStringContentForWebView(String html, String hexColor) {
		String page = buildHtmlPage(html, hexColor, false);
		// % is replaced first, because doing it later would re-encode the %23, %5C and %3F just
		// inserted. Example: "color:#000" becomes "color:%23000".
		return page.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3F");
	}

	/**
	 * A page scaled to the device width, for WebView.loadDataWithBaseURL (not encoded).
	 */
	public static String getHTMLStringContentForMobileWebView(String html, String hexColor) {
		return buildHtmlPage(html, hexColor, true);
	}

	private static String buildHtmlPage(String html, String hexColor, boolean mobile) {
		StringBuilder page = new StringBuilder("<html><head>");
		if (mobile) {
			// The viewport tag makes the page lay out at the device width instead of a desktop
			// width.
			page.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>");
		}
		// hexColor goes straight into the CSS, so it must be a complete CSS colour such as
		// "#333333". A null html gives an empty body.
		page.append("<style type=\"text/css\">body{color:").append(hexColor)
				.append(";background-color:transparent;}</style></head><body>")
				.append(html == null ? "" : html)
				.append("</body></html>");
		return page.toString();
	}

	public static String getTextFromResource(Context context, int resId) {
		return context.getString(resId);
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/**
	 * "true"/"false" in any case; anything else (including null) gives the default.
	 */
	public static boolean parseString(String value, boolean defaultValue) {
		if (value != null) {
			// Surrounding spaces are ignored, so " TRUE " gives true, while "yes" or "1" give the
			// default.
			if (value.trim().equalsIgnoreCase("true")) {
				return true;
			}
			if (value.trim().equalsIgnoreCase("false")) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Turns every match of regex in the view's text into a link; scheme is put in front of the
	 * matched text to form the URL.
	 */
	public static void linkifyTextView(TextView tv, String regex, String scheme, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
		if (tv != null) {
			// Pattern.compile throws on a malformed regex, and the pattern is compiled anew on
			// every call.
			Linkify.addLinks(tv, Pattern.compile(regex), scheme, matchFilter, transformFilter);
		}
	}

	/**
	 * Shows label; a tap opens the mail composer for email and reports it to the callback.
	 */
	public static void setClickableEmailTextView(TextView tv, String label, final String email, int color, final Context context, boolean underline, final TextUtilsCallback callback) {
		if (tv == null) {
			return;
		}
		// The view is styled before the empty check, so an empty address still shows the label but
		// is not clickable. Clearing the listener drops one left by an earlier binding of the same
		// view.
		styleClickable(tv, label, color, underline);
		if (TextUtils.isEmpty(email)) {
			tv.setOnClickListener(null);
			return;
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the composer opens, so the click is reported even if
				// starting the composer fails.
				if (callback != null) {
					callback.emailClicked(email);
				}
				ActivityUtility.showEmailComposer(context, email, "", "");
			}
		});
	}

	/**
	 * Shows label; a tap opens the dialer with the number. hideWhenEmpty hides the view when there
	 * is no number (for fixed labels such as "Call").
	 */
	public static void setClickablePhoneNumberTextView(TextView tv, String label, final String number, int color, final Context context, boolean underline, boolean hideWhenEmpty, final TextUtilsCallback callback) {
		if (tv == null) {
			return;
		}
		styleClickable(tv, label, color, underline);
		if (TextUtils.isEmpty(number)) {
			tv.setOnClickListener(null);
			if (hideWhenEmpty) {
				tv.setVisibility(View.GONE);
			}
			return;
		}
		// Made visible again because an earlier binding with an empty number may have hidden this
		// view.
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.phoneClicked(number);
				}
				// Uri.encode escapes spaces and '+' so the tel: URI stays well formed. Example:
				// "+1 555" becomes "tel:%2B1%20555".
				ActivityUtility.dialNumber(context, Uri.parse("tel:" + Uri.encode(number)));
			}
		});
	}

	/**
	 * Shows label; a tap opens url in the device browser.
	 */
	public static void setClickableTextViewToURL(TextView tv, String label, final String url, int color, final Context context, boolean underline, final TextUtilsCallback callback) {
		if (tv == null) {
			return;
		}
		styleClickable(tv, label, color, underline);
		if (TextUtils.isEmpty(url)) {
			tv.setOnClickListener(null);
			return;
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.urlClicked(url);
				}
				ActivityUtility.openInDeviceBrowser(context, url);
			}
		});
	}

	private static void styleClickable(TextView tv, String label, int color, boolean underline) {
		tv.setText(label);
		tv.setTextColor(color);
		if (underline) {
			// Only the underline bit changes; other paint flags such as anti-aliasing stay as they
			// were.
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	/**
	 * Joins the parts line by line, skipping parts that hold nothing but commas and spaces; a part
	 * that starts with a comma continues the line before it. Example: ("1 Main St", "Boston", ", MA 02108", "USA") gives
	 * "1 Main St\nBoston, MA 02108\nUSA".
	 */
	public static String formatAddress(String... parts) {
		StringBuilder address = new StringBuilder();
		for (String part : parts) {
			// A null part, or one of only commas and spaces such as ", ", is dropped, so empty
			// fields leave no blank lines.
			if (part == null || part.replace(",", "").trim().length() == 0) {
				continue;
			}
			// No newline goes before the first part, and none before a part that starts with a
			// comma, which joins the previous line.
			if (address.length() > 0 && !part.startsWith(",")) {
				address.append("\n");
			}
			address.append(part);
		}
		return address.toString();
	}

	public static void showToast(Context context, String message) {
		ActivityUtility.showShortToastMessage(context, message);
	}

	/**
	 * A random string of up to 26 digits and lower-case letters (used as a database key).
	 */
	public static String generateRandomString() {
		// 26 base-32 digits of 5 bits each hold 130 bits. Smaller random values print with fewer
		// digits, so the length is not fixed.
		return new BigInteger(130, RANDOM).toString(32);
	}
}
