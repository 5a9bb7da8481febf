package com.welrotec.gmcctemplate;

/**
 * Authentication result enumeration
 */
public enum GmccAuthenticationResult {
	/**
	 * Indicates that the authentication succeeded.
	 */
	SUCCEEDED,
	/**
	 * Indicates that the authentication failed.
	 */
	FAILED;
}
