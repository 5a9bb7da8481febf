package com.welrotec.gmcctemplate;

/**
 * Authentication completed interface
 */
public interface GmccAuthenticationOnCompleted {
	/**
	 * Called when the authentication is completed
	 * 
	 * @param result
	 *            the authentication result
	 */
    void onGmccCmdAuthenticateCompleted(GmccAuthenticationResult result);
}
