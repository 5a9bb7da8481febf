package com.welrotec.gmcc.richclient.internal.listener;

/**
 * Told when a device registration has completed.
 */
public interface AuthenticationEventListener {

	void notifyAuthenticated();
}
