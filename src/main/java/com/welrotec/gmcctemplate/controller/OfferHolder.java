package com.welrotec.gmcctemplate.controller;

import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

/**
 * Holds the current offer of the process, shared by the notification, the services, the activities
 * and the fragments, which pass no offer in their intents. Null means "no offer".
 */
public class OfferHolder {

    /**
     * The pushed HTML offer (main version).
     */
    private static volatile HtmlOffer sHtmlOffer = null;

    /**
     * The native offer of the older screens.
     */
    private static volatile LocalOffer sLocalOffer = null;

    public static HtmlOffer getHtmlOffer() {
        return sHtmlOffer;
    }

    /**
     * Set by the push callback when an HTML offer arrives.
     */
    public static void setHtmlOffer(HtmlOffer offer) {
        sHtmlOffer = offer;
    }

    public static LocalOffer getLocalOffer() {
        return sLocalOffer;
    }

    /**
     * Makes the offer the current one. Its purchase steps are worked out again from its own flags.
     */
    public static void setLocalOffer(LocalOffer offer) {
        sLocalOffer = offer;
        PurchaseStepManager.forgetStyle();
    }
}
