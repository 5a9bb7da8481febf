package com.welrotec.gmcc.richclient.authentication;

/**
 * This interface defines all method to be implemented by a countries specific authentication.
 */
public interface Authentication {
	
	/**
	 * This method starts an authentication between the device and the Rich Client Platform server.
	 * 
	 * @param authenticationCallback
	 *            the object which will be notified with the authentication result
	 */
	void authenticate(AuthenticationCallback authenticationCallback);

	/**
	 * Returns the current state of authentication.
	 * 
	 * @return true if the device is already authenticated, false if not authenticated at all.
	 */
	boolean isAuthentified();
}
