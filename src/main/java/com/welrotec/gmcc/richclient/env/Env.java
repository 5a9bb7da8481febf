/*
 * Holds the library version as a constant; the private constructor blocks instantiation.
 */
package com.welrotec.gmcc.richclient.env;

public final class Env {

	private Env() {
	}

	public static final String LIBRARY_VERSION = "3.0";
}
