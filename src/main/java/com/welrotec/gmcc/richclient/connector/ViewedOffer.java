package com.welrotec.gmcc.richclient.connector;

import com.google.gson.annotations.SerializedName;

/**
 * This class represent an history of the action done on an {@link #offerId} and a {@link #campaignId}.
 */
public class ViewedOffer
{
	/**
	 * The id of the offer.
	 */
	@SerializedName("offerId")
	private String	offerId;
	/**
	 * The id of the campaign.
	 */
	@SerializedName("campaignId")
	private String	campaignId;

	/**
	 * The constructor of the class.
	 * 
	 * @param offerId
	 *          The id of the offer.
	 * @param campaignId
	 *          The id of the campaign.
	 */
	public ViewedOffer( String offerId, String campaignId )
	{
		// There are no getters. The two ids leave this object through Gson, which writes them
		// under the keys offerId and campaignId.
		this.offerId = offerId;
		this.campaignId = campaignId;
	}

}
