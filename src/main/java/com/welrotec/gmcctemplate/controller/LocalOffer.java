/*
 * Plain mutable holder for one offer's data: display texts, image URLs stored beside decoded
 * bitmaps, billing keyword and short code, offer, billing and push types, flags paired with their
 * messages, and title colours. Setters store values as given, with no checks, so every field is
 * null or false until it is set. The confirmation screen in this document reads the title,
 * double-confirm message, price display, artwork bitmap and foreground colour from the instance
 * OfferHolder returns.
 */
package com.welrotec.gmcctemplate.controller;

import android.graphics.Bitmap;

import com.welrotec.gmcctemplate.enums.BillingType;
import com.welrotec.gmcctemplate.enums.OfferType;
import com.welrotec.gmcctemplate.enums.PushNotificationMode;

/**
 * Holds no behaviour beyond accessors; fields may be set in any order, and reading one never
 * derives it from another.
 */
public class LocalOffer {
	/*
	 * Local offer.
	 */

	private String campaignId;

	
	/**
	 * Declares both id and shortDesc; either stays null until its setter runs.
	 */
	private String 
			id,
            shortDesc;

    /**
     * Shown as the confirmation screen's title; null, empty or blank text hides that view.
     */
    private String title;
    /**
     * Shown as price text exactly as stored, with no formatting; empty text hides the price line
     * on the confirmation screen.
     */
    private String defaultPriceDisplay;

    /**
     * Kept beside the thumbnail bitmap, which is not loaded from this URL here; a caller must set
     * both.
     */
    private String
            thumbnailUrl;

    private Bitmap  thumbnail;


    /**
     * Declares customizedInfo and artworkUrl, both plain strings stored without parsing.
     */
    private String
			customizedInfo,
			artworkUrl;

    /**
     * Set directly into the confirmation screen's image view; a null value leaves that view
     * without an image.
     */
    private Bitmap artwork;

    private String
        longDescription;

    /**
     * Keyword and short code are stored independently; nothing here requires both or checks
     * billingType against them.
     */
    private String
            billingKeyword,
            billingShortCode;

    /**
     * Per-offer button labels; the three strings are independent and each may be null.
     */
    private String buyCustomString;
    private String downloadCustomString;
    private String cancelCustomString;
    
    /**
     * One of DEAL, COUPON or APP, or null when never set.
     */
    private OfferType
        type;
    private BillingType
        billingType;
    
    /**
     * Null until set; otherwise a notification or one of three popup sizes.
     */
    private PushNotificationMode
        pushNotificationMode;
    
    private String 
        pushTeasingMessage;

    private String term;
    private String downloadUrl;

    /**
     * The flag and its message are stored separately; the confirmation screen shows
     * doubleConfirmMessage without reading this flag.
     */
    private boolean doubleConfirmFlag;
    private String doubleConfirmMessage;
    
    /**
     * Paired with finalMessage the same way; neither setter touches the other.
     */
    private boolean finalMessageFlag;
    private String finalMessage;

    private boolean displayCancelButtonFlag;

    /**
     * Colours are stored without a leading '#': the confirmation screen checks the value with
     * UiUtils.checkColorValidity, then parses '#' plus it, so "336699" becomes "#336699".
     */
    private String foregroundColor;
    private String backgroundColor;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public OfferType getType() {
        return type;
    }

    public void setType(OfferType type) {
        this.type = type;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultPriceDisplay() {
        return defaultPriceDisplay;
    }

    public void setDefaultPriceDisplay(String defaultPriceDisplay) {
        this.defaultPriceDisplay = defaultPriceDisplay;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCustomizedInfo() {
        return customizedInfo;
    }

    public void setCustomizedInfo(String customizedInfo) {
        this.customizedInfo = customizedInfo;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public Bitmap getArtwork() {
        return artwork;
    }

    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }
    
    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getBillingKeyword() {
        return billingKeyword;
    }

    public void setBillingKeyword(String billingKeyword) {
        this.billingKeyword = billingKeyword;
    }

    public String getBillingShortCode() {
        return billingShortCode;
    }

    public void setBillingShortCode(String billingShortCode) {
        this.billingShortCode = billingShortCode;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public void setBillingType(BillingType billingType) {
        this.billingType = billingType;
    }

    public PushNotificationMode getPushNotificationMode() {
        return pushNotificationMode;
    }

    public void setPushNotificationMode(
            PushNotificationMode pushNotificationMode) {
        this.pushNotificationMode = pushNotificationMode;
    }

    public String getPushTeasingMessage() {
        return pushTeasingMessage;
    }

    public void setPushTeasingMessage(String pushTeasingMessage) {
        this.pushTeasingMessage = pushTeasingMessage;
    }

    /**
     * Boolean accessors use the is-prefix, like isDoubleConfirmFlag and isFinalMessageFlag.
     */
    public boolean isDisplayCancelButtonFlag() {
        return displayCancelButtonFlag;
    }

    public void setDisplayCancelButtonFlag(boolean displayCancelButtonFlag) {
        this.displayCancelButtonFlag = displayCancelButtonFlag;
    }

    public String getBuyCustomString() {
        return buyCustomString;
    }

    public void setBuyCustomString(String buyCustomString) {
        this.buyCustomString = buyCustomString;
    }

    public String getDownloadCustomString() {
        return downloadCustomString;
    }

    public void setDownloadCustomString(String downloadCustomString) {
        this.downloadCustomString = downloadCustomString;
    }

    public String getCancelCustomString() {
        return cancelCustomString;
    }

    public void setCancelCustomString(String cancelCustomString) {
        this.cancelCustomString = cancelCustomString;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isDoubleConfirmFlag() {
        return doubleConfirmFlag;
    }

    public void setDoubleConfirmFlag(boolean doubleConfirmFlag) {
        this.doubleConfirmFlag = doubleConfirmFlag;
    }

    public String getDoubleConfirmMessage() {
        return doubleConfirmMessage;
    }

    public void setDoubleConfirmMessage(String doubleConfirmMessage) {
        this.doubleConfirmMessage = doubleConfirmMessage;
    }

    public boolean isFinalMessageFlag() {
        return finalMessageFlag;
    }

    public void setFinalMessageFlag(boolean finalMessageFlag) {
        this.finalMessageFlag = finalMessageFlag;
    }

    public String getFinalMessage() {
        return finalMessage;
    }

    public void setFinalMessage(String finalMessage) {
        this.finalMessage = finalMessage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }
}
