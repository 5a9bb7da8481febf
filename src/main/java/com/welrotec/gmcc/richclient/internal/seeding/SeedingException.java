package com.welrotec.gmcc.richclient.internal.seeding;

/**
 * Seeding exception
 */
public final class SeedingException extends Exception {
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -4945310453601831977L;

	/**
	 * The constructor
	 * @param message the message
	 */
	SeedingException(String message) {
		// Both constructors are package-private, so only classes in the seeding package can create
		// this exception.
		super(message);
	}

	/**
	 * The constructor
	 * @param message the message
	 * @param cause the cause
	 */
	SeedingException(String message, Throwable cause) {
		super(message, cause);
	}
}
