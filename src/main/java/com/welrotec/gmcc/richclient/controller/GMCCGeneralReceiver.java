/*
 * Relays broadcasts by retargeting the incoming intent itself, so its action and extras reach
 * GMCCReceiverService's onHandleIntent unchanged.
 */
package com.welrotec.gmcc.richclient.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to GMCCReceiverService for handling.
 */
public class GMCCGeneralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, GMCCReceiverService.class);
		context.startService(intent);
	}
}
