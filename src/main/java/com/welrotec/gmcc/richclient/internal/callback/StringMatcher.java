package com.welrotec.gmcc.richclient.internal.callback;

/**
 * String matcher interface
 */
public interface StringMatcher {

	/**
	 * Tells if this matcher matches the string in parameter.
	 */
	boolean matches(String value);
}
