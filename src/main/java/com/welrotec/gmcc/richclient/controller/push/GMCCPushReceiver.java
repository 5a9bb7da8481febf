/*
 * Forwards data-SMS broadcasts to GMCCReceiverService as PUSH_RECEIVED intents once SmsPushParser
 * has produced an offer id, a campaign id and a channel. GCM RECEIVE intents and all other actions
 * are dropped. Parsed values pass from readPushData to onReceive through instance fields.
 */
package com.welrotec.gmcc.richclient.controller.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrotec.gmcc.richclient.controller.GMCCControllerException;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.push.PushMessage;
import com.welrotec.gmcc.richclient.internal.push.SmsPushParser;

/**
 * Receives SMS push messages and forwards the pushed offer to GMCCReceiverService.
 */
public class GMCCPushReceiver extends BroadcastReceiver {
	private String offerId;
	private String campaignId;
	/**
	 * Stays -1 until a parse succeeds, and onReceive forwards nothing while it is -1.
	 */
	private int pushChannel = -1;

	private void readPushData(Bundle message) {
		try {
			PushMessage pushMessage = SmsPushParser.parse(message);
			// The message title is used as the offer id and its body as the campaign id.
			offerId = pushMessage.getTitle();
			campaignId = pushMessage.getBody();
			pushChannel = PushedHtmlOffer.PushChannel.SMS.ordinal();
		} catch (GMCCControllerException error) {
			return;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// GCM messages are not handled here
		} else if ("android.intent.action.DATA_SMS_RECEIVED".equals(action)) {
			readPushData(bundle);
			if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(campaignId) && pushChannel != -1) {
				intent = new Intent(context, GMCCReceiverService.class);
				// These literal keys and the action must equal GMCCReceiverService's EXTRA_
				// constants and ACTION_GMCC_PUSH for the offer to be read.
				intent.putExtra("offerId", offerId);
				intent.putExtra("campaignId", campaignId);
				intent.putExtra("pushChannel", pushChannel);
				intent.setAction("com.welrotec.gmcc.richclient.PUSH_RECEIVED");
				context.startService(intent);
			}
		}
	}
}
