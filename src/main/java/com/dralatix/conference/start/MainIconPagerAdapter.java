package com.dralatix.conference.start;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;

/**
 * Pages of the dashboard: the icon views in order, ActivityUtility.getTotalNumberOfIconsPerPage()
 * per page, laid out as rows of the configured number of columns. The row height shares the
 * height stored in the "pixelsAvaialble" preference (rows wrap their icons when none is left).
 */
public class MainIconPagerAdapter extends PagerAdapter {

	private static final String TAG = MainIconPagerAdapter.class.getSimpleName();

	private ArrayList<ViewGroup> mIconViews;

	public MainIconPagerAdapter(FragmentManager fm, ArrayList<ViewGroup> iconViews) {
		mIconViews = iconViews;
	}

	@Override
	public int getCount() {
		int perPage = ActivityUtility.getTotalNumberOfIconsPerPage();
		return (mIconViews.size() + perPage - 1) / perPage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		boolean isTablet = QMSharedPreferenceUtility.getBooleanSharedPreferences(context, "deviceIsTablet");
		int columns = isTablet ? Globals.SETTINGS.HOME_TABLET_NUMBER_OF_COLUMNS : Globals.SETTINGS.HOME_NUMBER_OF_COLUMNS;
		int rows = isTablet ? Globals.SETTINGS.HOME_TABLET_NUMBER_OF_ROWS : Globals.SETTINGS.HOME_NUMBER_OF_ROWS;
		int rowHeight = QMSharedPreferenceUtility.getIntSharedPreferences(context, "pixelsAvaialble", 0) / rows;
		if (rowHeight <= 0) {
			rowHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		int perPage = ActivityUtility.getTotalNumberOfIconsPerPage();
		int first = position * perPage;
		int last = Math.min(first + perPage, mIconViews.size());
		LinearLayout row = null;
		for (int i = first; i < last; i++) {
			if ((i - first) % columns == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setWeightSum(columns);
				page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
			}
			ViewGroup icon = mIconViews.get(i);
			// an icon keeps its view when its page is rebuilt, so it leaves the old page first
			if (icon.getParent() != null) {
				((ViewGroup) icon.getParent()).removeView(icon);
			}
			row.addView(icon, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
