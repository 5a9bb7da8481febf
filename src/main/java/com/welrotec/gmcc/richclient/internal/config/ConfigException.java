package com.welrotec.gmcc.richclient.internal.config;

/**
 * Exception for SDK configuration related errors.
 */
public final class ConfigException extends Exception {

	/**
	 * Package-private, so only this package creates it, and always with a cause.
	 */
	ConfigException(String mess, Throwable cause) {
		super(mess, cause);
	}

}
