/*
 * Handles each incoming intent on the IntentService worker thread, one at a time, and dispatches
 * on its action string to keep-alive, push-feedback, seeding, registration-logging and
 * batch-sending helpers. Intents arrive from system broadcasts such as connectivity change, boot
 * and package replacement. GMCCController sends the INITIALIZED and KEEP_ALIVE actions, and
 * GMCCPushReceiver sends PUSH_RECEIVED. A null intent, an empty action or an action matched by no
 * branch does nothing. The helper objects are built anew for each intent, so this class carries no
 * state from one intent to the next.
 */
package com.welrotec.gmcc.richclient.controller;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.internal.storage.KeepAliveConfig;
import com.welrotec.gmcc.richclient.internal.storage.PushOffer;
import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;
import com.welrotec.gmcc.richclient.internal.scheduler.BatchSender;
import com.welrotec.gmcc.richclient.internal.scheduler.KeepAliveScheduler;
import com.welrotec.gmcc.richclient.internal.scheduler.PushFeedbackSender;
import com.welrotec.gmcc.richclient.internal.scheduler.PushHelper;
import com.welrotec.gmcc.richclient.internal.scheduler.RegistrationLogger;
import com.welrotec.gmcc.richclient.internal.scheduler.RequestQueueProcessor;
import com.welrotec.gmcc.richclient.internal.scheduler.SeedManager;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;

public class GMCCReceiverService extends IntentService {
    public static final String ACTION_GMCC_BATCH_SENDING = "com.welrotec.gmcc.richclient.BATCH_SENDING";
    public static final String ACTION_GMCC_INITIALIZED = "com.welrotec.gmcc.richclient.INITIALIZED";
    public static final String ACTION_GMCC_KEEP_ALIVE = "com.welrotec.gmcc.richclient.KEEP_ALIVE";
    public static final String ACTION_GMCC_LOG_REG_FAILED = "com.welrotec.gmcc.richclient.LOG_REG_FAILED";
    public static final String ACTION_GMCC_LOG_REG_SUCCESS = "com.welrotec.gmcc.richclient.LOG_REG_SUCCESS";
    public static final String ACTION_GMCC_PUSH = "com.welrotec.gmcc.richclient.PUSH_RECEIVED";
    public static final String ACTION_GMCC_ACTIVATION_RETRY = "com.welrotec.gmcc.richclient.SEED_ACTIVATION_TICK";
    public static final String ACTION_GMCC_PUSH_RETRY = "com.welrotec.gmcc.richclient.PUSH_RETRY";
    public static final String ACTION_GMCC_REQUEST_QUEUE = "com.welrotec.gmcc.richclient.REQUEST_QUEUE";
    /**
     * GMCCPushReceiver puts its extras under these same key strings written as literals, so
     * changing any value here stops pushed offers from being read.
     */
    public static final String EXTRA_CAMPAIGN_ID = "campaignId";
    public static final String EXTRA_LOG_OBJECT = "log";
    public static final String EXTRA_OFFER_ID = "offerId";
    public static final String EXTRA_PUSH_CHANNEL = "pushChannel";

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String logTag = GMCCReceiverService.class.getSimpleName();

    public GMCCReceiverService() {
        super(logTag);
    }

    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // All four helpers are created for every action, including branches that use none of
            // them.
            SeedManager seedManager = new SeedManager();
            PushFeedbackSender pushFeedbackSender = new PushFeedbackSender();
            KeepAliveScheduler keepAliveScheduler = new KeepAliveScheduler();
            RegistrationLogger registrationLogger = new RegistrationLogger();
            // On a connectivity change, pending push feedback, keep-alive, seed activation and
            // queued batches are all retried, in that order.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                pushFeedbackSender.handlePushDelivery();
                keepAliveScheduler.checkKeepAlive();
                seedManager.activateSeed();
                BatchSender.sendPendingBatches();
            } else if (AuthenticationFactory.ACTION_AUTHENTICATION_COMPLETED.equals(action)) {
                pushFeedbackSender.handlePushDelivery();
                keepAliveScheduler.reschedule();
            } else if (ACTION_GMCC_PUSH.equals(action)) {
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String offerId = bundle.getString(EXTRA_OFFER_ID);
                        String campaignId = bundle.getString(EXTRA_CAMPAIGN_ID);
                        // Bundle.getInt returns 0 when the key is missing, so an intent without a
                        // channel still reaches createAndStoreOffer.
                        int pushChannel = bundle.getInt(EXTRA_PUSH_CHANNEL);
                        PushHelper.getPushCallback();
                        PushHelper.createAndStoreOffer(offerId, campaignId, pushChannel);
                        pushFeedbackSender.handlePushDelivery();
                    }
                }
            } else if (ACTION_GMCC_PUSH_RETRY.equals(action)) {
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        pushFeedbackSender.onPushRetry(bundle.getString(EXTRA_OFFER_ID), bundle.getString(EXTRA_CAMPAIGN_ID));
                    }
                }
            } else if (ACTION_GMCC_KEEP_ALIVE.equals(action)) {
                SeedingState seedingState = SeedingManager.getInstance().loadState();
                // A missing seeding state counts as not terminated. With no stored state,
                // keep-alive is enabled and checked, while a stored TERMINATED state makes this
                // intent a no-op.
                if (seedingState == null || seedingState.getState() != GMCCConnector.SEEDING_STATE_TERMINATED) {
                    KeepAliveConfig keepAliveConfig = PushHelper.getKeepAliveConfig();
                    keepAliveConfig.setEnabled(true);
                    PushHelper.saveKeepAliveConfig(keepAliveConfig);
                    keepAliveScheduler.checkKeepAlive();
                }
            } else if (ACTION_GMCC_ACTIVATION_RETRY.equals(action)) {
                seedManager.forceActivation();
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // After an app update only scheduling work runs. Keep-alive is rescheduled from
                // the last send time and queued requests and batches are sent, without the boot
                // path's offer retry or forced seed activation.
                keepAliveScheduler.scheduleFromLastSent();
                RequestQueueProcessor.sendBatches(false);
                BatchSender.scheduleBatch();
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                keepAliveScheduler.scheduleFromLastSent();
                // After a reboot, the push retry is repeated for the most recently stored offer,
                // if loadLatestOffer returns one.
                PushOffer pushOffer = PushHelper.loadLatestOffer();
                if (pushOffer != null) {
                    pushFeedbackSender.onPushRetry(pushOffer.getOfferId(), pushOffer.getCampaignId());
                }
                seedManager.forceActivation();
                RequestQueueProcessor.sendBatches(false);
                BatchSender.scheduleBatch();
            } else if (ACTION_GMCC_INITIALIZED.equals(action)) {
                keepAliveScheduler.checkKeepAlive();
                registrationLogger.recordAuthenticatedTime();
            } else if (ACTION_GMCC_LOG_REG_FAILED.equals(action)) {
                // Casting null succeeds, so a missing log extra reaches logRegistrationError as
                // null.
                RegistrationLogger.logRegistrationError((RegistrationLog) intent.getSerializableExtra(EXTRA_LOG_OBJECT));
            } else if (ACTION_GMCC_LOG_REG_SUCCESS.equals(action)) {
                registrationLogger.recordRegistrationTime();
            } else if (ACTION_GMCC_REQUEST_QUEUE.equals(action)) {
                RequestQueueProcessor.processQueue();
            } else if (ACTION_GMCC_BATCH_SENDING.equals(action)) {
                BatchSender.scheduleBatch();
            }
        }
    }

}
