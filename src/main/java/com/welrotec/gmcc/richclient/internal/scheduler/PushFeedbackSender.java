/*
 * Delivers the latest stored push offer and reports how the delivery went. While the client is
 * authenticated and online, a pending offer in state 10 has its HTML details fetched. A transient
 * failure leaves the offer non-pending and sets an alarm with doubling delay. onPushRetry receives
 * that alarm's offer and campaign ids, marks the matching offer pending again and reruns the flow.
 * Any other outcome moves the offer to state 20 and builds a delivery feedback record. A
 * successful offer is delivered, and the feedback is queued before all stored offers are cleared.
 * An offer already in state 20 only has its feedback queued again.
 */
package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.action.ConnectionType;
import com.welrotec.gmcc.richclient.connector.action.PushDeliveredFeedback;
import com.welrotec.gmcc.richclient.connector.response.HtmlOfferResponse;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.storage.PushOffer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * This class handles Push Delivery feedback sending.
 *
 */
public class PushFeedbackSender {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = PushFeedbackSender.class.getSimpleName();
	
	/**
	 * The feedback is serialised with an added type of "pushds" and queued as feedback type "ds".
	 * Without a feedback object, json stays null and the queue call is still made.
	 */
	private static void sendPushFeedback(final PushOffer pushOffer) {
		String json = null;
		
		if(pushOffer.getDeliveryFeedback() != null) {
			Gson gson = new GsonBuilder().create();
			
			JsonElement elem = gson.toJsonTree(pushOffer.getDeliveryFeedback());
			elem.getAsJsonObject().addProperty("type","pushds");
			json = gson.toJson(elem);
		}
		
		GMCCConnector.getInstance().queueFeedback(pushOffer.getOfferId(), pushOffer.getCampaignId(), "ds", json);
		//complete -> remove from database
		PushHelper.clearOffers();
	}
	
	public final void handlePushDelivery() {
		boolean hasNetwork = PushHelper.isNetworkConnected();
		if(!PushHelper.isAuthenticated() || !hasNetwork){
			return;
		}
		PushOffer offer = PushHelper.loadLatestOffer();
		// The retry path stores the offer as non-pending, so this blocks re-entry until
		// onPushRetry marks it pending again.
		if(offer == null || !offer.isPending()) {
			return;
		}
		
		if(offer.getState() == 10 ) {
			HtmlOfferResponse response = null;
			Throwable t = null;
			boolean transientError = false;

			try {
				
				response = GMCCConnector.getInstance().getHtmlOfferDetails(offer.getOfferId(), offer.getCampaignId());
			} catch (GMCCConnectorException e) {
				t = e;
				// if this is transient we schedule a retry; t ends as the IOException cause or, without
				// one, as the exception itself
				while(t != null) {
					// isInstance also matches IOException subclasses anywhere in the cause chain.
					if(IOException.class.isInstance(t)) {
						transientError = true;
						break;
					} else {
						t = t.getCause();
					}
				}
				if(t == null) {
					t = e;
				}
				
			}
			// Integer division picks out any 5xx status: for example, 503 / 100 is 5.
			if(response != null && response.getGmccError() != null && response.getGmccError().getHttpStatus() / 100 == 5) {
				transientError = true;
			}
			ConnectionType type = ConnectionType.UNKNOWN;
			NetworkInfo info = PushHelper.getActiveNetworkInfo();
			if(info != null)  {
				if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
					type = ConnectionType.MOBILE;
				} else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
					type = ConnectionType.WIFI;
				}
			}
			
			// The copy counts this attempt and records the connection type seen now.
			PushOffer curr = new PushOffer(offer.getReceivedDate(), offer.getOfferId(), offer.getCampaignId(), 
					offer.getMessageId(), offer.getState(), offer.isPending(),
					offer.getAttemptCount() + 1, offer.getPayload(), type,
					offer.getDeliveryFeedback());
			
			int attempts = curr.getAttemptCount();
			// The attempt count includes this try, so a transient failure on the 20th attempt ends
			// in feedback instead of a retry.
			if(transientError && attempts < 20 ) {
				// we try again
				curr.setPending(false);
				PushHelper.updateOfferRecord(curr);
				
				long delay = 0;
				
				long time = SystemClock.elapsedRealtime();
				if(attempts <= 0) {
					delay = 30 * 1000;
				} else {
					// For example, 1 attempt gives 30 s and 6 attempts give 960 s. 7 attempts
					// would give 1920 s, which is capped at 1800 s.
					delay = (long) (30 * 1000 * Math.pow(2, attempts - 1));
					
					final long maxDelay = 30 * 60 * 1000;
					
					if(delay > maxDelay) {
						delay = maxDelay;
					}
				}
				time += delay;
				
				Context ctx = AndroidContextResolver.getContext();
				Intent intent = new Intent(ctx, GMCCReceiverService.class);
				intent.setAction("com.welrotec.gmcc.richclient.PUSH_RETRY");
				intent.putExtra("offerId", offer.getOfferId());
				intent.putExtra("campaignId", offer.getCampaignId());
				
				// Retry intents compare equal whatever their extras, so FLAG_CANCEL_CURRENT leaves
				// at most one pending retry alarm.
				PendingIntent pending = PendingIntent.getService(ctx, 46221000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pending);
			} else {
				curr.setState(20);
				
				PushDeliveredFeedback.Builder builder = new PushDeliveredFeedback.Builder();
				builder.setAttemptCount(attempts);
				builder.setPushReceivedDate(curr.getReceivedDate());
				builder.setConnectionType(curr.getConnectionType().toString());
				
				// The last server response is preferred. Otherwise t holds the IOException found
				// in the chain, or the connector exception itself.
				if(response != null) {
					builder = builder.setLastResponse(response);
				} else if(t != null) {
					builder = builder.setLastException(t);
				}
				
				PushDeliveredFeedback data = builder.build();
				
				curr.setDeliveryFeedback(data);
				
				// State 20 is stored before delivery and sending, so a later call takes the resend
				// branch.
				PushHelper.updateOfferRecord(curr);
				
				if(response != null && response.isSuccessful()) {
					// the stored offer carries the push channel, which the copy lacks
					PushHelper.deliverPushedOffer(response, offer);
				}
				
				sendPushFeedback(curr);
			}
		} else if(offer.getState() == 20){
			// resend delivery feedback
			sendPushFeedback(offer);
		}
	}
	
	/**
	 * The alarm's ids must match the latest stored offer. An alarm for any other offer is ignored.
	 */
	public final void onPushRetry(String offerId, String campaignId) {
		PushOffer current = PushHelper.loadLatestOffer();
		if(current != null && offerId != null && campaignId != null
				&& offerId.equals(current.getOfferId()) && campaignId.equals(current.getCampaignId())) {
			// this is a match
			current.setPending(true);
			PushHelper.updateOfferRecord(current);
			handlePushDelivery();
		}
	}

}
