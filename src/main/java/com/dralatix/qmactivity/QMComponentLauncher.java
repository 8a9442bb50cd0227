package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by the host activity; QMFragment casts its activity to this and sends every details
 * launch through it.
 */
public interface QMComponentLauncher{
	
	/**
	 * Used when a view in a fragment or activity is clicked and 
	 * This class is used to launch details activity bases on the xml definition
	 * @param bundle
	 * @param id
	 */
	public void launchDetailsActivity(Bundle bundle, String id);
	/**
	 * Used when a view in a fragment or activity is clicked and 
	 * This class is used to launch details activity bases on the xml definition
	 * Flags will be added on the intent if passed
	 * @param bundle
	 * @param id
	 * @param flags
	 */
	public void launchDetailsActivity(Bundle bundle, String id, int... flags);
	
	/**
	 * Use when a view in a fragment or activity is clicked and
	 * This class is used to launch details activity for result based on a given xml definition
	 * @param context
	 * @param bundle
	 * @param id
	 * @param requestCode
	 */
	public void launchDetailsActivityForResult(Context context, Bundle bundle, String id, int requestCode);
}
