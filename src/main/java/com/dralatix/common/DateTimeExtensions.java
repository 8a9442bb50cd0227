/*
 * Static helpers that turn stored times and dates into display text. Numeric times pass through
 * toMillis before reaching SimpleDateFormat. Date strings are parsed with one pattern and
 * formatted again with another. Relative "ago" text comes from the current clock. Each call builds
 * a new SimpleDateFormat, so the helpers share no state between calls.
 */
package com.dralatix.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time text for the screens. Times in the databases are epoch seconds (events, messages,
 * notes, SpeakOuts); contact shares keep milliseconds, so a value is taken as milliseconds when it
 * is too large to be seconds. Event dates are strings "yyyy-MM-dd". Text is in the device's time
 * zone and locale.
 */
public class DateTimeExtensions {

	/** The format of the stored event dates, e.g. "2014-05-05". */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/** The default time format, e.g. "9:30 AM". */
	public static final String TIME_FORMAT = "h:mm a";

	/**
	 * Larger values are milliseconds: as seconds they would lie after the year 5000, as
	 * milliseconds they lie after 1973.
	 */
	private static final long LARGEST_TIME_IN_SECONDS = 100000000000L;

	/**
	 * Used only by showDelayedTimeFromDateTime to choose between "Just now", minutes, hours and
	 * the formatted date.
	 */
	private static final long MINUTE_IN_MILLIS = 60 * 1000L;
	private static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
	private static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

	public static String formatTime(long time) {
		return formatTime(time, TIME_FORMAT);
	}

	public static String formatTime(long time, String pattern) {
		return formatTime(new Date(toMillis(time)), pattern);
	}

	public static String formatTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * An event date "yyyy-MM-dd" in another pattern, e.g. "2014-05-05" with "EEE, MMM d" gives
	 * "Mon, May 5"; "" when the date cannot be read.
	 */
	public static String formatDateString(String date, String pattern) {
		return convertDateStringFormat(date, DATE_FORMAT, pattern);
	}

	/**
	 * Today as an event date, e.g. "2014-05-05".
	 */
	public static String getCurrentDateString() {
		return formatTime(new Date(), DATE_FORMAT);
	}

	/**
	 * A duration, e.g. 75 seconds gives "1:15" and 3700 gives "1:01:40".
	 */
	public static String getTimeString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int rest = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, rest);
		}
		return String.format("%d:%02d", minutes, rest);
	}

	/**
	 * How long ago a time was for the last day ("Just now", "5 min ago", "3 hours ago"); older
	 * (or future) times in the given pattern.
	 */
	public static String showDelayedTimeFromDateTime(long time, String pattern) {
		// Both sides are in milliseconds. For example, 1400000000 seconds becomes 1400000000000
		// before the subtraction.
		long delay = System.currentTimeMillis() - toMillis(time);
		// A time in the future (negative delay), or one a full day old or older, is shown as a
		// date in the given pattern.
		if (delay < 0 || delay >= DAY_IN_MILLIS) {
			return formatTime(time, pattern);
		} else if (delay < MINUTE_IN_MILLIS) {
			return "Just now";
		} else if (delay < HOUR_IN_MILLIS) {
			return (delay / MINUTE_IN_MILLIS) + " min ago";
		}
		// Integer division truncates, so a delay of 2.5 hours reads "2 hours ago" and one of 1h59m
		// reads "1 hour ago".
		long hours = delay / HOUR_IN_MILLIS;
		return hours + (hours == 1 ? " hour ago" : " hours ago");
	}

	/**
	 * Rewrites a date or time from one pattern to another, e.g. "14:05" from "k:mm" to "h:mm a"
	 * gives "2:05 PM"; "" when the value does not fit the first pattern.
	 */
	public static String convertDateStringFormat(String value, String inPattern, String outPattern) {
		if (value == null) {
			return "";
		}
		try {
			// DateFormat.parse reads from the start of the text and may ignore trailing
			// characters. Only text that cannot be read at all reaches the "" fallback.
			Date date = new SimpleDateFormat(inPattern).parse(value);
			return formatTime(date, outPattern);
		} catch (ParseException e) {
			return "";
		}
	}

	private static long toMillis(long time) {
		// 1400000000 is not above 100000000000, so it is multiplied to 1400000000000 ms. A value
		// already above the limit is kept as it is. Math.abs applies the same rule to negative
		// values.
		return (Math.abs(time) > LARGEST_TIME_IN_SECONDS) ? time : time * 1000L;
	}
}
