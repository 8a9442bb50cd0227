/*
 * Public fields with no logic; every field stays null until it is assigned, so readers must check
 * before use.
 */
package com.dralatix.quickstart.configuration;

/**
 * One tab of a component, read from its tab element: title, icon (a drawable name), argument (a
 * date "yyyy-MM-dd" for event day tabs, or the activity class name a tab shows) and tabClass.
 */
public class QMTab {

	public String title;
	public String argument;
	public String icon;
	public String tabClass;

}
