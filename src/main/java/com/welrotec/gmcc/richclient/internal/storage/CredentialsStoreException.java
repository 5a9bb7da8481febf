package com.welrotec.gmcc.richclient.internal.storage;

/**
 * Failure to read or write the stored credentials.
 */
public final class CredentialsStoreException extends Exception {

	private static final long serialVersionUID = -2350971346513787126L;

	CredentialsStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
