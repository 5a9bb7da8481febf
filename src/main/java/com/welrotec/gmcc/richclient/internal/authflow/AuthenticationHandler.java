/*
 * Delivers authentication results on the main thread. A posted message carries the callback in obj
 * and the result code in arg1, and handleMessage wraps the code in an AuthenticationResult for
 * that callback.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrotec.gmcc.richclient.authentication.AuthenticationCallback;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;

final class AuthenticationHandler extends Handler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = AuthenticationHandler.class.getSimpleName();

	AuthenticationHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(final Message msg) {
		final AuthenticationCallback callback = (AuthenticationCallback)msg.obj;
		// A message without a callback is dropped without any result being delivered.
		if (null != callback) {
			callback.result(new AuthenticationResult(msg.arg1));
		}
	}	
}
