package com.welrotec.gmcc.richclient.htmloffer;

import android.graphics.Bitmap;

import com.welrotec.gmcc.richclient.connector.offer.Campaign;

import java.io.File;

/**
 * Object representing a downloaded HTML offer. Contains various information on the offer
 * (like offer id, push notification status, ...) and the offer content itself (local path).
 */
public class HtmlOffer {
	private String id;
	private String startDate;
	private String endDate;
	private String htmlPath;
	private String pushNotificationType;
	private String notificationTeasingMessage;
	private String notificationTitle;
	private String notificationThumbnail;
	private String notificationImage;
	private String billingType;
	private String billingSmsShortcode;
	private String billingSmsKeyword;
	private Campaign campaign;
	private Bitmap thumbnailBmp;
	private Bitmap notificationImageBmp;

	HtmlOffer() {
	}

	/**
	 * Constructor from the GSON object to base offer class of the library
	 * @param htmlOffer GSON structure defining the offer
	 */
	HtmlOffer(HtmlOfferInternal htmlOffer) {
		if (htmlOffer != null) {
			if (htmlOffer.offer != null) {
				this.id = htmlOffer.offer.offerId;
				this.startDate = htmlOffer.offer.startDate;
				this.endDate = htmlOffer.offer.endDate;

				// Push notification specific
				this.pushNotificationType = htmlOffer.offer.pushNotifType;
				this.notificationTeasingMessage = htmlOffer.offer.pushNotifTeasingMsg;
				this.notificationTitle = htmlOffer.offer.pushNotifTitle;
				this.notificationThumbnail = htmlOffer.offer.pushNotifThumbnail;
				this.notificationImage = htmlOffer.offer.pushNotifFullImage;

				// Billing type
				this.billingType = htmlOffer.offer.billingType;
				this.billingSmsShortcode = htmlOffer.offer.billingSmsShortcode;
				this.billingSmsKeyword = htmlOffer.offer.billingSmsKeyword;
			}
			
			if (htmlOffer.campaign!=null) {
				this.campaign = htmlOffer.campaign;
			}
		}
	}

	private static String resolveHtmlFile(String anHtmlPath){
		String tmpHtmlFilePath;
		File htmlFilePath = new File(anHtmlPath+".html");
		if (htmlFilePath.exists()){
			tmpHtmlFilePath = anHtmlPath+".html";
		} else {
			tmpHtmlFilePath = anHtmlPath+".htm";
		}
		return tmpHtmlFilePath;
	}

	final String getIndexPagePath() {
		String indexPagePath = null;
		if (htmlPath != null) {
			indexPagePath = HtmlOffer.resolveHtmlFile(htmlPath+File.separator+"gmcc_index");
		}
		return indexPagePath;
	}

	final String getNotificationPagePath() {
		String indexNotifPath = null;
		if (htmlPath != null) {
			indexNotifPath = HtmlOffer.resolveHtmlFile(htmlPath+File.separator+"gmcc_notif");
		}
		return indexNotifPath;
	}

	/**
	 * Returns the keyword to be used when sending the purchase message to the shortcode ({@link #getBillingSmsShortcode()}).
	 */
	public String getBillingSmsKeyword() {
		return billingSmsKeyword;
	}

	/**
	 * Returns the shortcode to be used as recipient of the purchase SMS. See also {@link #getBillingSmsKeyword()}.
	 */
	public String getBillingSmsShortcode() {
		return billingSmsShortcode;
	}

	/**
	 * Returns the billing type of the offer.
	 */
	public String getBillingType() {
		return billingType;
	}

	/**
	 * Returns an object containing some details related to the campaign. See {@link Campaign} for details.
	 */
	public Campaign getCampaign() {
		return this.campaign;
	}

	/**
	 * Returns the end date of the offer.
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Returns the local path of the downloaded offer content.
	 */
	public String getHtmlPath() {
		return htmlPath;
	}

	/**
	 * Return the global offer unique Id 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the reference of the push notification full image.
	 */
	public String getNotificationImage() {
		return notificationImage;
	}

	/**
	 * Bitmap object of the push notification full image.
	 */
	public Bitmap getNotificationImageBmp() {
		return notificationImageBmp;
	}

	/**
	 * Returns the teasing message for the offer.
	 */
	public String getNotificationTeasingMessage() {
		return notificationTeasingMessage;
	}

	/**
	 * Returns the reference of the push notification thumbnail image.
	 */
	public String getNotificationThumbnail() {
		return notificationThumbnail;
	}

	/**
	 * Returns the notification title for the offer.
	 */
	public String getNotificationTitle() {
		return notificationTitle;
	}

	/**
	 * Returns the type of notification as specified at the creation of the offer.
	 */
	public String getPushNotificationType() {
		return pushNotificationType;
	}

	/**
	 * Returns the beginning date of the offer.
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Bitmap object of the push notification thumbnail image.
	 */
	public Bitmap getThumbnailBmp() {
		return thumbnailBmp;
	}

	/**
	 * Set the local path where the offer content has been downloaded.
	 */
	public void setHtmlPath(String aTmpOfferPath) {
		htmlPath = aTmpOfferPath;
	}

	/**
	 * Set the bitmap of the offer full image.
	 */
	public void setNotificationImageBmp(Bitmap anImage) {
		this.notificationImageBmp = anImage;
	}

	/**
	 * Set the bitmap of the offer thumbnail.
	 */
	public void setThumbnailBmp(Bitmap anImage) {
		this.thumbnailBmp = anImage;
	}
}
