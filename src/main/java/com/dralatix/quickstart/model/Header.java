/*
 * Value object for list section headers. Title and type are stored, while both colours are read
 * from QMDefaultStyleSheet on every call, so a stylesheet change shows at the next bind.
 */
package com.dralatix.quickstart.model;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

/**
 * A section header row in a mixed list of records and headers; adapters tell it from a record with
 * instanceof. Type "primary" marks a header whose title is shown as given (otherwise it is a date).
 */
public class Header {

	/**
	 * Both fields start as empty strings, not null, when the empty constructor is used.
	 */
	private String mTitle = "";
	private String mType = "";

	public Header() {
	}

	/**
	 * Values are stored as given, with no null check.
	 */
	public Header(String title, String type) {
		mTitle = title;
		mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public int getBackgroundColor() {
		return QMDefaultStyleSheet.getRowHeaderBackgroundColor();
	}

	public int getTitleColor() {
		return QMDefaultStyleSheet.getRowHeaderTextColor();
	}
}
