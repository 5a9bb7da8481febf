package com.welrotec.gmcc.richclient.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.internal.authflow.SmsRegistration;

/**
 * This class defines a way to perform a SMS authentication to the Rich Client Platform server.
 */
public final class SMSAuthentication extends BroadcastReceiver implements Authentication {

	/**
	 * LOG_TAG.
	 */
	private static final String LOG_TAG = SMSAuthentication.class.getSimpleName();

	/**
	 * SmsRegistration.
	 */
	private SmsRegistration smsAuthenticator;

	/**
	 * Constructor.
	 */
	public SMSAuthentication() {
	}

	/**
	 * Constructor.
	 * 
	 * @param phoneNumber
	 *            the number the registration SMS is sent to
	 * @param port
	 *            the SMS port
	 * @param timeout
	 *            the operation timeout
	 * @throws AuthenticationException
	 *             if the authentication cannot be configured
	 */
	SMSAuthentication(final String phoneNumber, final String port,
			final Long timeout) throws AuthenticationException {
		// Every instance shares the SmsRegistration singleton. configure may throw
		// AuthenticationException before the object is usable.
		smsAuthenticator = SmsRegistration.getInstance();
		smsAuthenticator.configure(phoneNumber, port, timeout);
	}

	@Override
	public void authenticate(final AuthenticationCallback authenticationCallback) {
		// Instances made with the no-argument constructor have no smsAuthenticator. On them, only
		// onReceive can be used.
		smsAuthenticator.start(authenticationCallback);
	}

	@Override
	public boolean isAuthentified() {
		return smsAuthenticator.isRegistered();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The broadcast result code is copied into the intent under this key, so SmsRegistration
		// can read it.
		intent.putExtra("welrotec.gmcc.richclient.authentication.RESULT_CODE",
				getResultCode());
		SmsRegistration.getInstance().onReceive(context, intent);
	}

}
