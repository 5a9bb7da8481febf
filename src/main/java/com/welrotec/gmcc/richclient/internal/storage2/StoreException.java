package com.welrotec.gmcc.richclient.internal.storage2;

/**
 * Failure to read or write the secure store.
 */
public final class StoreException extends Exception {

	private static final long serialVersionUID = 3071850517235413652L;

	StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
