/*
 * Callback contract told when an operation starts and given its RegistrationLog result.
 */
package com.welrotec.gmcc.richclient.internal.callback;

import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;

/**
 * Callback Listener interface
 */
public interface CallbackListener {
	
	void onResult(RegistrationLog log);

	void onStarted();
}
