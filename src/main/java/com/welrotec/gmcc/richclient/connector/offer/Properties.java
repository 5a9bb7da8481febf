/*
 * Holds an offer's barcode, billing, push, download, action label, extra and display settings as
 * one flat, Serializable object. Gson maps its fields to and from the JSON keys given by
 * @SerializedName. Values enter through the all-argument constructor or are copied from the group
 * accessors of an OfferDetails' properties, and no method of the class changes them afterwards.
 * Readers never get the fields directly: each group getter packs the matching fields into a fresh
 * PropertiesBarcode, PropertiesBilling, PropertiesPushNotification, PropertiesApplication,
 * PropertiesCustomString, PropertiesExtra or PropertiesCustomUi. This keeps the JSON flat while
 * the rest of the code works with grouped views.
 */
package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is private and is read only by the group getters, and each group class mirrors a
 * slice of this field layout. Adding a field here means adding it to the matching group class, to
 * that class's constructor call in the getter, and to both constructors below.
 */
public class Properties implements Serializable
    {
        
        /**
         * Fixes the stream version for Java serialization; changing it makes instances written
         * with the old value fail to read back with InvalidClassException.
         */
        private static final long serialVersionUID = 7369895535403424550L;
        
        /**
         * The three barcode fields feed getBarcode in the order URL, type, text.
         */
        @SerializedName("barcodeUrl")
        private String barcodeUrl;
        
        @SerializedName("barcodeType")
        private String barcodeType;
        
        @SerializedName("barcodeText")
        private String barcodeText;
        
        /**
         * The six billing fields, from billingKeyword to initialPriceDisplay, feed
         * getBillingInformation in declaration order.
         */
        @SerializedName("billingKeyword")
        private String billingKeyword;
        
        @SerializedName("billingShortcode")
        private String billingShortcode;
        
        @SerializedName("billingType")
        private String billingType;
        
        /**
         * Prices stay as text exactly as received; nothing in this class parses them, so the raw
         * default price and the display strings are never checked against each other.
         */
        @SerializedName("defaultPrice")
        private String defaultPrice;
        
        @SerializedName("defaultPriceDisplay")
        private String defaultPriceDisplay;
        
        @SerializedName("initialPriceDisplay")
        private String initialPriceDisplay;
        
        
        /**
         * The mode and the teasing message below together make up getPushNotification.
         */
        @SerializedName("pushNotificationMode")
        private String pushNotificationMode;

        /**
         * The JSON key is teasingMessage while the field is pushTeasingMessage; renaming the field
         * is harmless, but changing the annotation stops existing JSON from filling it.
         */
        @SerializedName("teasingMessage")
        private String pushTeasingMessage;
        
        
        /**
         * Read from the key androidAppDownloadUrl; it is the only value behind
         * getApplicationInformation.
         */
        @SerializedName("androidAppDownloadUrl")
        private String downloadUrl;
        
        /**
         * The eight action labels use short keys (buy, click_to_download, clip, unclip, redeem,
         * cancel, disregard, remind_me_later), two of them with underscores, so the keys must be
         * matched exactly and cannot be derived from the field names.
         */
        @SerializedName("buy")
        private String buyCustomString;
        
        @SerializedName("click_to_download")
        private String downloadCustomString;
        
        @SerializedName("clip")
        private String clipCustomString;
        
        @SerializedName("unclip")
        private String unclipCustomString;
        
        @SerializedName("redeem")
        private String redeemCustomString;
        
        @SerializedName("cancel")
        private String cancelCustomString;
        
        @SerializedName("disregard")
        private String disregardCustomString;
        
        @SerializedName("remind_me_later")
        private String remindLaterCustomString;
        
        
        
        /**
         * From offerIssuerIntro through topOfferRanking the fields feed getExtraProperties, with
         * each flag followed by its message, URL or ranking.
         */
        @SerializedName("offerIssuerIntro")
        private String offerIssuerIntro;
        
        /**
         * Primitive flags cannot be null: when a key is absent from the JSON, Gson leaves the flag
         * false, so a missing flag and an explicit false look the same.
         */
        @SerializedName("doubleConfirmFlag")
        private boolean doubleConfirmFlag;
        
        @SerializedName("doubleConfirmMessage")
        private String doubleConfirmMessage;
        
        @SerializedName("finalMessageFlag")
        private boolean finalMessageFlag;
        
        @SerializedName("finalMessage")
        private String finalMessage;
        
        @SerializedName("pushUnsubscribeFlag")
        private boolean pushUnsubscribeFlag;
        
        @SerializedName("pushUnsubscribeMessage")
        private String pushUnsubscribeMessage;
        
        @SerializedName("videoContentFlag")
        private boolean videoContentFlag;
        
        @SerializedName("videoContentUrl")
        private String videoContentUrl;
        
        @SerializedName("topOfferFlag")
        private boolean topOfferFlag;
        
        /**
         * An int, so a missing topOfferRanking reads as 0, and a JSON value that is not a whole
         * number fails deserialization.
         */
        @SerializedName("topOfferRanking")
        private int topOfferRanking;
        
        /**
         * The two display flags and the two colours feed getCustomUi; colours are kept as plain
         * strings with no format check.
         */
        @SerializedName("displayCancelButtonFlag")
        private boolean displayCancelButtonFlag;
        
        @SerializedName("displayEndValidityDateFlag")
        private boolean displayEndValidityDateFlag;
        
        @SerializedName("backgroundColor")
        private String backgroundColor;
           
        @SerializedName("foregroundColor")
        private String foregroundColor;
        
        /**
         * Parameters follow field declaration order, and many are adjacent Strings, so a swapped
         * argument still compiles. No value is checked, and nulls are stored as given.
         */
        public Properties(String barcodeUrl, String barcodeType, String barcodeText, String billingKeyword, String billingShortcode,
                String billingType, String defaultPrice, String defaultPriceDisplay, String initialPriceDisplay,
                String pushNotificationMode, String pushTeasingMessage,
                String downloadUrl, String buyCustomString, String downloadCustomString,
                String clipCustomString, String unclipCustomString, String redeemCustomString, String cancelCustomString, String disregardCustomString,
                String remindLaterCustomString, 
                String offerIssuerIntro,
                boolean doubleConfirmFlag, String doubleConfirmMessage,
                boolean finalMessageFlag, String finalMessage,
                boolean pushUnsubscribeFlag, String pushUnsubscribeMessage,
                boolean videoContentFlag, String videoContentUrl,
                boolean topOfferFlag, int topOfferRanking,
                boolean displayCancelButtonFlag, boolean displayEndValidityDateFlag,
                String backgroundColor, String foregroundColor)
           {
            this.barcodeUrl= barcodeUrl;
            this.barcodeType = barcodeType;
            this.barcodeText= barcodeText;
            this.billingKeyword = billingKeyword;
            this.billingShortcode= billingShortcode;
            this.billingType = billingType;
            this.defaultPrice=defaultPrice;
            this.defaultPriceDisplay=defaultPriceDisplay;
            this.initialPriceDisplay=initialPriceDisplay;
            this.pushNotificationMode = pushNotificationMode;
            this.pushTeasingMessage = pushTeasingMessage;
            this.downloadUrl = downloadUrl;
            
            // The eight custom action labels, assigned in the same order the
            // PropertiesCustomString constructor expects.
            this.buyCustomString=buyCustomString;
            this.downloadCustomString=downloadCustomString;
            this.clipCustomString=clipCustomString;
            this.unclipCustomString=unclipCustomString;
            this.redeemCustomString=redeemCustomString;
            this.cancelCustomString=cancelCustomString;
            this.disregardCustomString=disregardCustomString;
            this.remindLaterCustomString=remindLaterCustomString;
            
            
            this.offerIssuerIntro=offerIssuerIntro;
            this.doubleConfirmFlag=doubleConfirmFlag;
            this.doubleConfirmMessage=doubleConfirmMessage;
            this.finalMessageFlag=finalMessageFlag;
            this.finalMessage=finalMessage;
            this.pushUnsubscribeFlag=pushUnsubscribeFlag;
            this.pushUnsubscribeMessage=pushUnsubscribeMessage;
            this.videoContentFlag=videoContentFlag;
            this.videoContentUrl=videoContentUrl;
            this.topOfferFlag=topOfferFlag;
            this.topOfferRanking=topOfferRanking;
            this.displayCancelButtonFlag=displayCancelButtonFlag;
            this.displayEndValidityDateFlag=displayEndValidityDateFlag;
            this.backgroundColor=backgroundColor;
            this.foregroundColor=foregroundColor;
        }
        
        /**
         * Copies every value out of the grouped accessors of offerDetails.getProperties(), the
         * reverse of the group getters below. A null offerDetails, a null properties object or any
         * null group throws NullPointerException before the copy completes.
         */
        public Properties(OfferDetails offerDetails)
           {
            // getProperties() and the group accessor are called again for each field, so each
            // group is requested once per value rather than once per group.
            this.barcodeUrl= offerDetails.getProperties().getBarcode().getBarcodeUrl();
            this.barcodeType = offerDetails.getProperties().getBarcode().getBarcodeType();
            this.barcodeText= offerDetails.getProperties().getBarcode().getBarcodeText();
            this.billingKeyword = offerDetails.getProperties().getBillingInformation().getBillingKeyword();
            this.billingShortcode= offerDetails.getProperties().getBillingInformation().getBillingShortcode();
            this.billingType = offerDetails.getProperties().getBillingInformation().getBillingType();
            this.defaultPrice=offerDetails.getProperties().getBillingInformation().getDefaultPrice();
            this.defaultPriceDisplay=offerDetails.getProperties().getBillingInformation().getDefaultPriceDisplay();
            this.initialPriceDisplay=offerDetails.getProperties().getBillingInformation().getInitialPriceDisplay();
            this.pushNotificationMode = offerDetails.getProperties().getPushNotification().getPushNotificationMode();
            this.pushTeasingMessage = offerDetails.getProperties().getPushNotification().getPushTeasingMessage();
            this.downloadUrl = offerDetails.getProperties().getApplicationInformation().getDownloadUrl();
            
            this.buyCustomString=offerDetails.getProperties().getCustomString().getBuyCustomString();
            this.downloadCustomString=offerDetails.getProperties().getCustomString().getDownloadCustomString();
            this.clipCustomString=offerDetails.getProperties().getCustomString().getClipCustomString();
            this.unclipCustomString=offerDetails.getProperties().getCustomString().getUnclipCustomString();
            this.redeemCustomString=offerDetails.getProperties().getCustomString().getRedeemCustomString();
            this.cancelCustomString=offerDetails.getProperties().getCustomString().getCancelCustomString();
            this.disregardCustomString=offerDetails.getProperties().getCustomString().getDisregardCustomString();
            this.remindLaterCustomString=offerDetails.getProperties().getCustomString().getRemindLaterCustomString();
            
            
            this.offerIssuerIntro=offerDetails.getProperties().getExtraProperties().getOfferIssuerIntro();
            this.doubleConfirmFlag=offerDetails.getProperties().getExtraProperties().getDoubleConfirmFlag();
            this.doubleConfirmMessage=offerDetails.getProperties().getExtraProperties().getDoubleConfirmMessage();
            this.finalMessageFlag=offerDetails.getProperties().getExtraProperties().getFinalMessageFlag();
            this.finalMessage=offerDetails.getProperties().getExtraProperties().getFinalMessage();
            this.pushUnsubscribeFlag=offerDetails.getProperties().getExtraProperties().getPushUnsubscribeFlag();
            this.pushUnsubscribeMessage=offerDetails.getProperties().getExtraProperties().getPushUnsubscribeMessage();
            this.videoContentFlag=offerDetails.getProperties().getExtraProperties().getVideoContentFlag();
            this.videoContentUrl=offerDetails.getProperties().getExtraProperties().getVideoContentUrl();
            this.topOfferFlag=offerDetails.getProperties().getExtraProperties().getTopOfferFlag();
            this.topOfferRanking=offerDetails.getProperties().getExtraProperties().getTopOfferRanking();
            // From here the values come from the custom UI group instead of the extra properties
            // group.
            this.displayCancelButtonFlag=offerDetails.getProperties().getCustomUi().getDisplayCancelButtonFlag();
            this.displayEndValidityDateFlag=offerDetails.getProperties().getCustomUi().getDisplayEndValidityDateFlag();
            this.backgroundColor=offerDetails.getProperties().getCustomUi().getBackgroundColor();
            this.foregroundColor=offerDetails.getProperties().getCustomUi().getForegroundColor();
        }
        
        /**
         * Builds a new PropertiesBarcode on every call. The group classes do not override equals,
         * so two results holding the same values still compare unequal.
         */
        public PropertiesBarcode getBarcode()
           {
            return new PropertiesBarcode(barcodeUrl, barcodeType, barcodeText);
        }

        /**
         * Argument order must match the PropertiesBilling constructor: keyword, shortcode, type,
         * default price, default price display, initial price display.
         */
        public PropertiesBilling getBillingInformation()
           {
            return new PropertiesBilling(billingKeyword, billingShortcode, billingType, defaultPrice, defaultPriceDisplay, initialPriceDisplay);
        }

        /**
         * Returns a fresh two-value view with the mode first and the teasing message second.
         */
        public PropertiesPushNotification getPushNotification()
           {
            return new PropertiesPushNotification(pushNotificationMode, pushTeasingMessage);
        }

        /**
         * Wraps the download URL alone in a new PropertiesApplication.
         */
        public PropertiesApplication getApplicationInformation()
           {
            return new PropertiesApplication(downloadUrl);
        }

		
		/**
		 * Order must match PropertiesCustomString: buy, download, clip, unclip, redeem, cancel,
		 * disregard, remind later.
		 */
		public PropertiesCustomString getCustomString()
           {
            return new PropertiesCustomString(buyCustomString, downloadCustomString, clipCustomString, unclipCustomString, redeemCustomString, cancelCustomString, disregardCustomString,
                    remindLaterCustomString);
        }
		
		/**
		 * Passes all eleven extra values in the order of the PropertiesExtra constructor, each
		 * flag before its message, URL or ranking.
		 */
		public PropertiesExtra getExtraProperties()
           {
            return new PropertiesExtra(offerIssuerIntro, doubleConfirmFlag, doubleConfirmMessage, finalMessageFlag, finalMessage, pushUnsubscribeFlag, pushUnsubscribeMessage, videoContentFlag,
                    videoContentUrl, topOfferFlag, topOfferRanking);
        }
		
		/**
		 * Order is cancel-button flag, end-validity flag, background colour, foreground colour.
		 */
		public PropertiesCustomUi getCustomUi()
           {
            return new PropertiesCustomUi(displayCancelButtonFlag, displayEndValidityDateFlag, backgroundColor, foregroundColor);
        }
		
		

    }
