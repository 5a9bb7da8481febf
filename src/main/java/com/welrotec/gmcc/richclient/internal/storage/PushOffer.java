package com.welrotec.gmcc.richclient.internal.storage;

import com.welrotec.gmcc.richclient.connector.action.ConnectionType;
import com.welrotec.gmcc.richclient.connector.action.PushDeliveredFeedback;

import java.util.Date;

/**
 * An offer announced by a push, waiting for its download and its delivery feedback. State 10:
 * the offer is still to be fetched; state 20: the delivery feedback is ready.
 */
public final class PushOffer {

	private final Date receivedDate;
	private final String offerId;
	private final String campaignId;
	private final String messageId;
	private int state;
	private boolean pending;
	private final int attemptCount;
	private final String payload;
	private final ConnectionType connectionType;
	private PushDeliveredFeedback deliveryFeedback;

	/**
	 * The push channel: 1 SMS, 2 GCM, 0 when unknown.
	 */
	private final int channel;

	/**
	 * A newly received push: state 10, no attempt made, not pending until set so.
	 */
	public PushOffer(Date received, String offerId, String campaignId, int channel) {
		this(received, offerId, campaignId, null, 10, false, 0, null, ConnectionType.UNKNOWN, null, channel);
	}

	/**
	 * A copy of a stored push with a new state, attempt count and connection type. It carries no
	 * channel (0).
	 */
	public PushOffer(Date received, String offerId, String campaignId, String messageId, int state, boolean pending,
			int attemptCount, String payload, ConnectionType type, PushDeliveredFeedback feedback) {
		this(received, offerId, campaignId, messageId, state, pending, attemptCount, payload, type, feedback, 0);
	}

	PushOffer(Date received, String offerId, String campaignId, String messageId, int state, boolean pending,
			int attemptCount, String payload, ConnectionType type, PushDeliveredFeedback feedback, int channel) {
		this.receivedDate = received;
		this.offerId = offerId;
		this.campaignId = campaignId;
		this.messageId = messageId;
		this.state = state;
		this.pending = pending;
		this.attemptCount = attemptCount;
		this.payload = payload;
		this.connectionType = type;
		this.deliveryFeedback = feedback;
		this.channel = channel;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public String getOfferId() {
		return offerId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public String getPayload() {
		return payload;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public PushDeliveredFeedback getDeliveryFeedback() {
		return deliveryFeedback;
	}

	public void setDeliveryFeedback(PushDeliveredFeedback deliveryFeedback) {
		this.deliveryFeedback = deliveryFeedback;
	}

	public int getChannel() {
		return channel;
	}
}
