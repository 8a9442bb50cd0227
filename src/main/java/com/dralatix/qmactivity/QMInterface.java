/*
 * Callbacks the header bar uses: when no actionClass is configured, setBarButton calls the
 * matching middle button method with the header's titleOfActionClass.
 */
package com.dralatix.qmactivity;

import android.content.Context;

/**
 * Implemented by every base screen: the header bar buttons call these, and observers ask for a
 * refresh of the contents.
 */
public interface QMInterface {

	public void onRightMiddleBarButtonClick(Context c, String title);

	public void onCenterMiddleBarButtonClick(Context c, String title);

	public void onLeftMiddleBarButtonClick(Context c, String title);

	public void refresh();
}
