package com.welrotec.gmcc.richclient.internal.authentication;

import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.listener.AuthenticationEventListener;

/**
 * Announces a completed registration with the broadcast
 * {@link AuthenticationFactory#ACTION_AUTHENTICATION_COMPLETED}, which only holders of
 * {@link AuthenticationFactory#PERMISSION_AUTHENTICATION} receive. The library's own receiver
 * passes it on to GMCCReceiverService.
 */
public final class AuthenticationNotifier implements AuthenticationEventListener {

	@Override
	public void notifyAuthenticated() {
		Context context = AndroidContextResolver.getContext();
		Intent intent = new Intent(AuthenticationFactory.ACTION_AUTHENTICATION_COMPLETED);
		// Limited to this app, so that its manifest receivers get it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, AuthenticationFactory.PERMISSION_AUTHENTICATION);
	}
}
