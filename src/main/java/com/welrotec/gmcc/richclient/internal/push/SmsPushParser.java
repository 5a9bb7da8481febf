package com.welrotec.gmcc.richclient.internal.push;

import android.os.Bundle;

import com.welrotec.gmcc.richclient.controller.GMCCControllerException;
import com.welrotec.smsnotification.PushedOffer;
import com.welrotec.smsnotification.SmsPushException;

/**
 * Reads an offer push from the extras of a data SMS. The payload (the user data of the PDUs, as
 * tag-length-value segments) is decoded by smsnotification.PushedOffer, which reads the same
 * format.
 */
public final class SmsPushParser {

	private SmsPushParser() {
	}

	/**
	 * @param smsExtras the extras of a DATA_SMS_RECEIVED intent
	 * @return the offer id as title and the campaign id as body
	 * @throws GMCCControllerException when the extras hold no valid offer push
	 */
	public static PushMessage parse(Bundle smsExtras) throws GMCCControllerException {
		PushedOffer offer;
		try {
			offer = new PushedOffer(smsExtras);
		} catch (SmsPushException e) {
			throw new GMCCControllerException("Invalid SMS push: " + e.getMessage(), e);
		}
		return new PushMessage(offer.getOfferId(), offer.getCampaignId());
	}
}
