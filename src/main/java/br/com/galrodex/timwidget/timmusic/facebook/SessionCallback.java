/*
 * Callback for Facebook session changes, carrying session, new state and any error.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

public interface SessionCallback {
	void onSessionStateChange(Session session, SessionState state, Exception exception);
}
