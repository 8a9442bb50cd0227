/*
 * Checked exception that carries only a message, so every caller that loads or saves records must
 * catch or declare it.
 */
package com.dralatix.quickstart.activerecord;

/**
 * Signals that a record or a table could not be read from or written to its database.
 */
public class ActiveRecordException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActiveRecordException(String message) {
		super(message);
	}
}
