/*
 * Keeps handlers in a Hashtable keyed by tag. Registering twice under one tag keeps only the newer
 * handler, so each tag is notified once per call.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps the observers' handlers by tag; activities implementing ObservableSubject delegate to it.
 */
public class ObserverableSubjectImpl implements ObservableSubject {

	/** The message observers treat as "reload your contents". */
	public static final int MESSAGE_REFRESH = 2;

	/**
	 * Hashtable rejects null keys and values, so a null tag or handler throws
	 * NullPointerException.
	 */
	private final Hashtable<Object, Handler> mObservers = new Hashtable<Object, Handler>();

	@Override
	public void registerObserver(Object tag, Handler handler) {
		mObservers.put(tag, handler);
	}

	@Override
	public void unRegisterObserver(Object tag) {
		mObservers.remove(tag);
	}

	@Override
	public void notifyObservers() {
		notifyObservers(MESSAGE_REFRESH);
	}

	@Override
	public void notifyObservers(int message) {
		// A copy, so an observer may unregister while it is being notified.
		for (Handler handler : new ArrayList<Handler>(mObservers.values())) {
			// sendEmptyMessage queues the message on the handler's looper, so observers react
			// later on their own thread, not inside this loop.
			handler.sendEmptyMessage(message);
		}
	}

	public void removeAllObservers() {
		mObservers.clear();
	}
}
