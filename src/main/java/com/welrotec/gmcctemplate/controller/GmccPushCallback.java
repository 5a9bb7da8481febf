package com.welrotec.gmcctemplate.controller;

import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.controller.push.GMCCPushCallback;
import com.welrotec.gmcc.richclient.controller.push.PushedHtmlOffer;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.activities.OfferWebviewActivity;
import com.welrotec.gmcctemplate.notifications.NotificationBuilder;

/**
 * Receives the HTML offers that the library has downloaded after a push. The application meta-data
 * com.welrotec.gmcc.richclient.pushcallback names this class; the library creates it with its
 * no-argument constructor.
 */
public class GmccPushCallback implements GMCCPushCallback {

    /**
     * Push notification type of an offer that brings its own notification page (gmcc_notif).
     */
    private static final String PUSH_NOTIFICATION_TYPE_HTML = "html";

    public GmccPushCallback() {
        //Default constructor
    }

    /**
     * Keeps the offer as the current one, then shows it: its notification page over the current
     * screen when the offer asks for an html notification, a status-bar notification otherwise.
     */
    @Override
    public void onReceivePushedOffer(Context context, PushedHtmlOffer pushedOffer) {
        if (pushedOffer == null || pushedOffer.getOffer() == null) {
            return;
        }
        HtmlOffer offer = pushedOffer.getOffer();
        OfferHolder.setHtmlOffer(offer);

        if (PUSH_NOTIFICATION_TYPE_HTML.equalsIgnoreCase(offer.getPushNotificationType())) {
            Intent intent = new Intent(context, OfferWebviewActivity.class);
            // Started from the library's service, outside any activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(OfferWebviewActivity.OFFER_TYPE, OfferWebviewActivity.OFFER_TYPE_NOTIFICATION);
            context.startActivity(intent);
        } else {
            NotificationBuilder.createHtmlNotification(context, offer);
        }
    }
}
