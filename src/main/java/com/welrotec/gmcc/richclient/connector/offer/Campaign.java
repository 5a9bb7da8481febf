package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The campaign an offer is pushed in. Gson fills it from the "campaign" object of an HTML offer
 * manifest and from the "campaigns" list of a catalogue offer. Serializable because it sits in the
 * Serializable Offer.
 */
public final class Campaign implements Serializable {
	private static final long serialVersionUID = -5236728851637446092L;

	@SerializedName("id")
	private String id;

	/**
	 * The id that feedback and offer requests name as campaignId.
	 */
	public final String getId() {
		return id;
	}
}
