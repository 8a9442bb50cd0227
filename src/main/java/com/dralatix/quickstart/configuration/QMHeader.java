/*
 * Holds the settings of one header button. Identity is the key alone, so sets and lists treat two
 * headers with the same key as one.
 */
package com.dralatix.quickstart.configuration;

/**
 * One header bar button of a component, read from its header element. Headers are equal when
 * their keys are, so a component keeps one header per key.
 */
public class QMHeader {

	public String key;
	public String icon;
	public String titleOfActionClass;
	public String actionClass;
	/**
	 * Boxed so the parser can tell "not given" (null) from false.
	 */
	public Boolean gone;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QMHeader)) {
			return false;
		}
		String otherKey = ((QMHeader) o).key;
		// Two null keys are equal. Headers with key "search" but different icons are equal, so a
		// set keeps the first one added.
		return (key == null) ? otherKey == null : key.equals(otherKey);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null key hashes to 0.
		return (key == null) ? 0 : key.hashCode();
	}
}
