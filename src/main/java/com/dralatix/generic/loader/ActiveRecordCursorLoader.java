/*
 * Follows the AsyncTaskLoader lifecycle. loadInBackground builds the cursor on a worker thread,
 * and deliverResult swaps it into mCursor and closes the cursor it replaces. onStartLoading
 * redelivers the kept cursor and reloads only when none exists or the content changed. onCanceled
 * and onReset close cursors that will never be shown.
 */
package com.dralatix.generic.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.ActiveRecordQueryType;
import com.dralatix.quickstart.model.Event;

/**
 * Loads a model cursor off the UI thread, either from a custom query or from one of the canned
 * queries of ActiveRecordQueryType. It keeps the last cursor it delivered and closes a cursor once
 * a newer one replaces it or the loader is reset.
 */
public class ActiveRecordCursorLoader extends AsyncTaskLoader<Cursor> {

	/**
	 * Set only by the first constructor; when present, it wins over the canned query type.
	 */
	private ActiveRecordCustomLoaderQuery mCustomQuery;
	private ActiveRecordQueryType.QUERY_TYPES mQueryType;
	private String[] mArgs;
	/**
	 * The last cursor delivered; it is reused when the loader restarts and closed when it is
	 * replaced or the loader is reset.
	 */
	private Cursor mCursor;

	public ActiveRecordCursorLoader(Context context, ActiveRecordCustomLoaderQuery query) {
		super(context);
		mCustomQuery = query;
	}

	/**
	 * The second and third arguments are not needed to run the canned query; args are its
	 * parameters in order, e.g. date and trackId for EVENTS_GET_EVENTS_BY_DATE.
	 */
	public ActiveRecordCursorLoader(Context context, Object unused, Class<? extends ActiveRecord> recordClass,
			ActiveRecordQueryType.QUERY_TYPES queryType, String... args) {
		super(context);
		mQueryType = queryType;
		mArgs = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		if (mCustomQuery != null) {
			cursor = mCustomQuery.getLoaderCursorResult();
		} else if (mQueryType == ActiveRecordQueryType.QUERY_TYPES.EVENTS_GET_EVENTS_BY_DATE) {
			// Needs at least two args; with fewer, this throws ArrayIndexOutOfBoundsException on
			// the worker thread.
			cursor = Event.getEventsByDate(mArgs[0], mArgs[1]);
		}
		if (cursor != null) {
			// Runs the query here, on the worker thread.
			cursor.getCount();
		}
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// A result that arrives after reset has no receiver, so it is closed at once.
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}
		// The old cursor is closed only after the new one is delivered, so the receiver has
		// already switched away from it. Redelivering the same cursor from onStartLoading leaves
		// it open.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		// takeContentChanged also clears the flag, so one change triggers one reload.
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		// A cursor that finishes loading after cancellation never reaches deliverResult, so it is
		// closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}
}
