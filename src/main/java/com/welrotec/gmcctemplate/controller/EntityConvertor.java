/*
 * Builds a LocalOffer from a service Offer for the cache and the UI, copying plain fields and
 * mapping the service's type strings onto the app's enums. Nested property groups are read through
 * null-guarded steps. A group that is missing leaves its LocalOffer fields untouched. The title is
 * not a direct field: it is pulled out of the customized-info text after everything else is
 * copied.
 */
package com.welrotec.gmcctemplate.controller;

import android.os.Build;

import com.welrotec.gmcc.richclient.connector.Offer;
import com.welrotec.gmcc.richclient.connector.offer.Properties;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesApplication;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesBilling;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesCustomString;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesCustomUi;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesExtra;
import com.welrotec.gmcc.richclient.connector.offer.PropertiesPushNotification;
import com.welrotec.gmcctemplate.enums.BillingType;
import com.welrotec.gmcctemplate.enums.OfferType;
import com.welrotec.gmcctemplate.enums.PushNotificationMode;
import com.welrotec.gmcctemplate.util.Constants;

class EntityConvertor {
    /**
     * Includes the '=' so that the text after the match is the value alone.
     */
    private static final String CUSTOMIZED_INFO_KEY__TITLE = "title=";

    /**
     * The campaign id comes from the caller, not from the Offer. Sections missing from the Offer
     * leave the matching LocalOffer fields at whatever LocalOffer starts with.
     */
    protected static LocalOffer convertOffer(Offer o, String campaignId) {
        LocalOffer offer = new LocalOffer();
        offer.setId(o.getId());
        offer.setCampaignId(campaignId);
        offer.setShortDesc(o.getShortDesc());
        offer.setThumbnailUrl(o.getThumbnail());
        // Exact, case-sensitive matches. Any other type string, such as "coupon" or "VOUCHER",
        // becomes DEAL.
        if (o.getType().equals("COUPON")) {
            offer.setType(OfferType.COUPON);
        } else if (o.getType().equals("APP")) {
            offer.setType(OfferType.APP);
        } else {
            offer.setType(OfferType.DEAL);
        }

        Offer.AdditionalInfo ai = o.getAdditionalInfo();
        if (ai != null) {
            offer.setCustomizedInfo(ai.getCustomizedInfo());
            offer.setArtworkUrl(ai.getArtwork());
            offer.setLongDescription(ai.getLongDesc());
            offer.setTerm(ai.getTerm());
        }

        // Each later group is looked up through this nullable chain, so a missing additional-info
        // block or properties block skips every group below.
        Properties pr = ai == null ? null : ai.getProperties();
        PropertiesBilling pb = pr == null ? null : pr.getBillingInformation();
        if (pb != null) {
            offer.setBillingKeyword(pb.getBillingKeyword());
            offer.setBillingShortCode(pb.getBillingShortcode());
            offer.setDefaultPriceDisplay(pb.getDefaultPriceDisplay());
            // A missing or unrecognised billing type becomes NONE, but only when billing
            // information exists at all. Without it, setBillingType is never called.
            if (pb.getBillingType() != null && pb.getBillingType().equals("SMS")) {
                offer.setBillingType(BillingType.SMS);
            } else if (pb.getBillingType() != null && pb.getBillingType().equals("CUSTOM")) {
                offer.setBillingType(BillingType.CUSTOM);
            } else {
                offer.setBillingType(BillingType.NONE);
            }
        }

        PropertiesPushNotification ppn = pr == null ? null : pr.getPushNotification();
        if (ppn != null) {
            offer.setPushTeasingMessage(ppn.getPushTeasingMessage());
            // A present notification block with no mode falls back to the configured default mode.
            if (ppn.getPushNotificationMode() == null) {
                offer.setPushNotificationMode(Constants.DEFAULT_NOTIFICATION_MODE);
            } else if (ppn.getPushNotificationMode().equals("mode1")) {
                offer.setPushNotificationMode(PushNotificationMode.NOTIFICATION);
            } else if (ppn.getPushNotificationMode().equals("mode2")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 this popup mode falls back to a notification.
                    offer.setPushNotificationMode(PushNotificationMode.NOTIFICATION);
                } else {
                    offer.setPushNotificationMode(PushNotificationMode.POPUP_SMALL);
                }
            } else if (ppn.getPushNotificationMode().equals("mode3")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 this popup mode falls back to a notification.
                    offer.setPushNotificationMode(PushNotificationMode.NOTIFICATION);
                } else {
                    offer.setPushNotificationMode(PushNotificationMode.POPUP_MEDIUM);
                }
            } else if (ppn.getPushNotificationMode().equals("mode4")) {
                // Unlike mode2 and mode3, this mode is kept on every API level. A mode string
                // outside mode1 to mode4 leaves the mode unset.
                offer.setPushNotificationMode(PushNotificationMode.POPUP_LARGE);
            }
        }

        PropertiesCustomString pcs = pr == null ? null : pr.getCustomString();
        if (pcs != null) {
            offer.setBuyCustomString(pcs.getBuyCustomString());
            offer.setDownloadCustomString(pcs.getDownloadCustomString());
            offer.setCancelCustomString(pcs.getCancelCustomString());
        }

        PropertiesApplication pa = pr == null ? null : pr.getApplicationInformation();
        if (pa != null) {
            offer.setDownloadUrl(pa.getDownloadUrl());
        }

        PropertiesExtra pe = pr == null ? null : pr.getExtraProperties();
        if (pe != null) {
            offer.setDoubleConfirmFlag(pe.getDoubleConfirmFlag());
            offer.setDoubleConfirmMessage(pe.getDoubleConfirmMessage());
            offer.setFinalMessageFlag(pe.getFinalMessageFlag());
            offer.setFinalMessage(pe.getFinalMessage());
        }

        PropertiesCustomUi pcu = pr == null ? null : pr.getCustomUi();
        if (pcu != null) {
            offer.setDisplayCancelButtonFlag(pcu.getDisplayCancelButtonFlag());
            offer.setBackgroundColor(pcu.getBackgroundColor());
            offer.setForegroundColor(pcu.getForegroundColor());
        }
        // The title is read from the customized info text, split into lines on LF or CRLF. For
        // example, "color=red\ntitle=Summer sale" gives "Summer sale". Without customized info the
        // title stays null.
        offer.setTitle(offer.getCustomizedInfo() == null ? null : parseCustomizedInfo(offer.getCustomizedInfo().split("\\r?\\n"), CUSTOMIZED_INFO_KEY__TITLE));
        return offer;
    }

    /**
     * Returns the text after the key on the first line that contains it anywhere, or null if no
     * line matches. Because contains is used, "subtitle=Hot" also matches "title=" and gives
     * "Hot", and "title=" with nothing after it gives "".
     */
    private static String parseCustomizedInfo(final String[] values, final String key) {
        String ret = null;
        for (int i = 0; i < values.length; i++) {
            if (values[i].contains(key)) {
                // indexOf finds the first occurrence, so for "title=a title=b" the result is "a
                // title=b".
                ret = values[i].substring(values[i].indexOf(key) + key.length(), values[i].length());
                break;
            }
        }
        return ret;
    }
}
