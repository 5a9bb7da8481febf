/*
 * Gson mapping target for offer JSON holding an "offer" and a "campaign" object; HtmlOffer's
 * constructor copies the nested OfferInternal fields into its own and skips either part when it is
 * null.
 */
package com.welrotec.gmcc.richclient.htmloffer;

import com.welrotec.gmcc.richclient.connector.offer.Campaign;
import com.google.gson.annotations.SerializedName;

public class HtmlOfferInternal {

	@SerializedName("offer")
	OfferInternal offer;

	@SerializedName("campaign")
	Campaign campaign;

	HtmlOfferInternal() {
	}

	static class OfferInternal {
		@SerializedName("id")
		String offerId;

		@SerializedName("startDate")
		String startDate;

		@SerializedName("endDate")
		String endDate;

		@SerializedName("pushNotifType")
		String pushNotifType;

		/**
		 * These JSON keys contain "System" while the field names do not, so a renamed field must
		 * keep its annotation to stay mapped.
		 */
		@SerializedName("pushNotifSystemTeasingMsg")
		String pushNotifTeasingMsg;

		@SerializedName("pushNotifSystemTitle")
		String pushNotifTitle;

		@SerializedName("pushNotifSystemImgThumb")
		String pushNotifThumbnail;

		@SerializedName("pushNotifSystemImgFull")
		String pushNotifFullImage;

		@SerializedName("billingType")
		String billingType;

		@SerializedName("billingSmsShortcode")
		String billingSmsShortcode;

		@SerializedName("billingSmsKeyword")
		String billingSmsKeyword;
	}

}
