package com.welrotec.gmcc.richclient.internal.notify;

import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;
import com.welrotec.gmcc.richclient.internal.callback.CallbackListener;

/**
 * Hands the outcome of each registration attempt to GMCCReceiverService, which records it in the
 * registration log and reports it: a success (onStarted) as LOG_REG_SUCCESS, a failure as
 * LOG_REG_FAILED with the log.
 */
public final class RegistrationBroadcaster implements CallbackListener {

	@Override
	public void onResult(RegistrationLog log) {
		Context context = AndroidContextResolver.getContext();
		Intent intent = new Intent(context, GMCCReceiverService.class);
		intent.setAction(GMCCReceiverService.ACTION_GMCC_LOG_REG_FAILED);
		intent.putExtra(GMCCReceiverService.EXTRA_LOG_OBJECT, log);
		context.startService(intent);
	}

	@Override
	public void onStarted() {
		Context context = AndroidContextResolver.getContext();
		Intent intent = new Intent(context, GMCCReceiverService.class);
		intent.setAction(GMCCReceiverService.ACTION_GMCC_LOG_REG_SUCCESS);
		context.startService(intent);
	}
}
