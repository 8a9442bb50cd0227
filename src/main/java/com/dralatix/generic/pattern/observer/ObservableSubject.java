/*
 * Contract between a subject activity and the fragments observing it: observers register a Handler
 * under a tag, and each notification arrives as a message on every handler.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Handler;

/**
 * A subject that fragments observe through a Handler: each notification is a message sent to
 * every registered handler.
 */
public interface ObservableSubject {

	/** Registers the handler under the tag, replacing any handler the tag had. */
	void registerObserver(Object tag, Handler handler);

	/**
	 * Drops the handler registered under the tag; after this, that observer gets no messages.
	 */
	void unRegisterObserver(Object tag);

	/** Sends the refresh message (what = 2) to every observer. */
	void notifyObservers();

	/** Sends a message with the given what to every observer. */
	void notifyObservers(int message);
}
