/*
 * Contract for a custom query; the loader calls getLoaderCursorResult on its worker thread.
 */
package com.dralatix.generic.loader;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * A query that an ActiveRecordCursorLoader runs off the UI thread.
 */
public interface ActiveRecordCustomLoaderQuery {

	Cursor getLoaderCursorResult();

	ArrayList<?> getLoaderArrayResult();
}
