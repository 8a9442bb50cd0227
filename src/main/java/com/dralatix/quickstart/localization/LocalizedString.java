/*
 * Resolves display text by first asking the Literals table for an override keyed by a string, then
 * falling back to a resource or to a given text. All three overloads end in the key-plus-default
 * one, which is the only place Literal is queried.
 */
package com.dralatix.quickstart.localization;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.model.Literal;

/**
 * Text that the conference content may override: the Literals row whose literalKey is the given
 * key (its Android text, else its iPhone text) wins over the app's own text.
 */
public class LocalizedString {

	/**
	 * The literal for key, else the string resource defaultResId.
	 */
	public static String getString(Context context, String key, int defaultResId) {
		// The resource is read even when a literal exists, so defaultResId must be a valid string
		// id.
		return getString(context, key, context.getString(defaultResId));
	}

	/**
	 * The literal for key, else defaultText. An empty key has no literal.
	 */
	public static String getString(Context context, String key, String defaultText) {
		if (!TextUtils.isEmpty(key)) {
			String literal = Literal.getLiteralStringByKey(key);
			// An empty literal counts as none, so clearing it in the content brings back the app's
			// text.
			if (!TextUtils.isEmpty(literal)) {
				return literal;
			}
		}
		return defaultText;
	}

	/**
	 * The literal whose key is the text itself, else the text.
	 */
	public static String getString(Context context, String text) {
		// "Agenda" returns the non-empty literal keyed "Agenda", else "Agenda" itself; a null text
		// returns null.
		return getString(context, text, text);
	}
}
