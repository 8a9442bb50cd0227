/*
 * Stand-in for the unserved view library com.viewpagerindicator.swipey (no registry serves it):
 * only the members the app calls.
 */
package com.viewpagerindicator.swipey;

import android.view.View;

/**
 * Supplies the tab view shown for each page of a ViewPager.
 */
public interface TabsAdapter {

	View getView(int position);
}
