/*
 * Posts and removes the app's notifications. createHtmlNotification shows the offer under id
 * 30001. Tapping it, or its "more details" button, opens OfferWebviewActivity in details mode.
 * Swiping it away fires a one-shot broadcast to the static deleteIntentReceiver, which queues
 * "rejected" feedback. When the offer lacks a title or teasing message, a failure feedback is
 * queued instead of a notification. createEmptyNotification uses a separate id, so
 * dismissNotification, which cancels 30001, leaves it alone.
 */
package com.welrotec.gmcctemplate.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.activities.OfferWebviewActivity;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.util.Constants;

public class NotificationBuilder {
    /**
     * The delete PendingIntent and the receiver's IntentFilter both use this action, so the
     * dismissal broadcast reaches deleteIntentReceiver.
     */
    private static final String INTENT_ACTION_NOTIFICATION_REMOVED = "com.welrotec.gmcctemplateapp.NOTIFICATION_DELETED";

    public static void createEmptyNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Carries no title, text or content intent; it only gives the icon, light, vibration and
        // default sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_logo_notification)
                .setLights(-359906, 500, 2000)
                .setVibrate(Constants.NotificationConstants.VIBRATION_PATTERN)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Id 30002 keeps this separate from the offer notification; posting it again replaces the
        // earlier one.
        notificationManager.notify(30002, notificationBuilder.build());
    }

    public static void createHtmlNotification(Context context, HtmlOffer offer) {
        Intent intent = new Intent(GmccTemplate.getContext(), OfferWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(OfferWebviewActivity.OFFER_TYPE, OfferWebviewActivity.OFFER_TYPE_DETAILS);
        // Request code 0 with FLAG_ONE_SHOT: the intent to open details can be sent only once,
        // whether from the tap or the action button.
        PendingIntent pendingIntentViewDetails = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Both the title and the teasing message are required; otherwise the else branch reports
        // the failure.
        if (offer.getNotificationTitle() != null && offer.getNotificationTeasingMessage() != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder
                    .setContentTitle(offer.getNotificationTitle())
                    .setContentText(offer.getNotificationTeasingMessage())
                    .setSmallIcon(R.drawable.app_logo_notification)
                    .setAutoCancel(true);
            // The offer thumbnail is preferred as the large icon, with the app logo as the
            // fallback.
            if (offer.getThumbnailBmp() != null) {
                notificationBuilder.setLargeIcon(offer.getThumbnailBmp());
            } else {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
                notificationBuilder.setLargeIcon(icon);
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            // The big-picture style and the extra "more details" button appear only when the offer
            // has a notification image and the API is above 16.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && offer.getNotificationImageBmp() != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(offer.getNotificationImageBmp());
                bigPictureStyle.setBigContentTitle(offer.getNotificationTitle());
                bigPictureStyle.setSummaryText(offer.getNotificationTeasingMessage());
                notificationBuilder.setStyle(bigPictureStyle);

                notificationBuilder.addAction(android.R.drawable.ic_menu_info_details, context.getString(R.string.btn_more_details_notification), pendingIntentViewDetails);
            }
            notificationBuilder.setContentIntent(pendingIntentViewDetails);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A tapped or replaced notification never fires its delete intent: drop the earlier registration first.
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered. The catch lets the first notification proceed, and the
                    // re-register below leaves exactly one registration.
                    GmccTemplate.getContext().unregisterReceiver(deleteIntentReceiver);
                } catch (IllegalArgumentException e) {
                    // not registered yet
                }
                GmccTemplate.getContext().registerReceiver(deleteIntentReceiver, new IntentFilter(INTENT_ACTION_NOTIFICATION_REMOVED));
                // The broadcast carries only the action, so only a receiver registered at
                // dismissal time reacts to it.
                PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_ACTION_NOTIFICATION_REMOVED), PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setDeleteIntent(deleteIntent);
            }

            notificationBuilder.setLights(-359906, 500, 2000)
                    .setVibrate(Constants.NotificationConstants.VIBRATION_PATTERN)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Reusing id 30001 replaces any offer notification still shown.
            notificationManager.notify(30001, notificationBuilder.build());

        } else {
            Log.w("não entrei no loop", "entrei dentro do loop não, véi....");

            // The failure is reported for the offer in OfferHolder, not the offer argument.
            // Nothing is queued when its id, campaign or campaign id is null.
            HtmlOffer htmlOffer = OfferHolder.getHtmlOffer();
            if (htmlOffer != null && htmlOffer.getId() != null && htmlOffer.getCampaign() != null && htmlOffer.getCampaign().getId() != null) {
                GMCCConnector.getInstance().queueFeedback(htmlOffer.getId(), htmlOffer.getCampaign().getId(), "ds", "{\"type\":\"notificationDs\",\"status\":\"failed\",\"message\":\"Missing parameter for notification title or teasing message\"}");
            }
        }
    }

    /**
     * Cancels only the offer notification; the one from createEmptyNotification, id 30002, stays.
     */
    public static void dismissNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(30001);
    }

    /**
     * Static, so that createHtmlNotification and onReceive unregister and register the same
     * instance.
     */
    public static BroadcastReceiver deleteIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Unregisters first, so each dismissal is handled once; the next offer notification
            // registers it again.
            GmccTemplate.getContext().unregisterReceiver(this);
            // The offer is read when the notification is dismissed, so the feedback goes to
            // whatever offer OfferHolder holds at that moment.
            HtmlOffer htmlOffer = OfferHolder.getHtmlOffer();
            if (htmlOffer != null && htmlOffer.getId() != null && htmlOffer.getCampaign() != null && htmlOffer.getCampaign().getId() != null) {
                GMCCConnector.getInstance().queueFeedback(htmlOffer.getId(), htmlOffer.getCampaign().getId(), "rejected", "{\"type\":\"notificationRemoved\"}");
            }
        }
    };
}
