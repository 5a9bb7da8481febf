/*
 * Reacts to the seeding state carried in a server keep-alive response by changing the locally
 * stored seeding level and the work that goes with it. handleSeedingState reads the current level
 * from SeedingManager. Only when that level is active or dormant does it compare the response's
 * state text, case-insensitively, with active, dormant and terminate. Active stores a new seed
 * record built from the response and starts seed activation. Dormant and terminate write the new
 * level, delete the seed record, clear credentials, cancel scheduled service alarms and clear
 * offers; terminate also resets the registration log and empties the request queue and sending
 * entries.
 */
package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.action.KeepAlive;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationManager;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingException;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;
import com.welrotec.gmcc.richclient.internal.storage.SeedRecord;

/**
 *
 * <br><br>
 * Class to handle the Seeding operation according to the seeding state change
 * obtained from KeepAlive Response from server:
 * <pre>
 *  INIT       ->    ACTIVE      :   Need to process the seeding
 *  ACTIVE     ->    DORMANT     :   Stop processing the seeding
 *  DORMANT    ->    ACTIVE      :   Begin processing the seeding.
 *  ACTIVE     ->    TERMINATE   :   Terminate the process of keeping alive.
 * </pre>
 *
 *
 */
public final class KeepAliveHandler {

    private static final String logTag = KeepAliveHandler.class.getSimpleName();

    /**
     * Handles the Seeding operation, according to the different seeding
     * state.
     *
     * @param keepAliveResp the keep-alive response from the server.
     */
    public final void handleSeedingState(KeepAlive keepAliveResp) {
        // A null response is ignored, so the stored level and every alarm stay as they were.
        if(keepAliveResp==null)
            return;

        // seeding levels: 10 = active, 20 = dormant, 30 = terminated
        int level = SeedingManager.getInstance().loadState().getState();
        // Only active (10) and dormant (20) react. Once terminated (30), or at any other level,
        // responses are ignored.
        if(level == GMCCConnector.SEEDING_STATE_ACTIVE || level == GMCCConnector.SEEDING_STATE_DORMANT){
            // A null or unrecognised state text fails all three comparisons, so the call changes
            // nothing.
            if ("active".equalsIgnoreCase(keepAliveResp.getSeedingState())) {
                // From active, an already authenticated client keeps its current seeding.
                if( level==GMCCConnector.SEEDING_STATE_ACTIVE && (PushHelper.isAuthenticated()) )
                    return;

                // The project id from the app config keys the seed record that is saved below.
                String projectExternalId = AppConfig.getInstance().getValue(ConfigKey.project_external_id);
                String regchan = keepAliveResp.getRegistrationChannel();
                // Any channel that is neither HTTP nor SMS keeps -1. For example, "http" gives 10
                // and "Sms" gives 20, while null or any other text stays -1 and the seed is still
                // saved with -1.
                int registrationChannel = -1;
                if(regchan!=null) {
                    if (regchan.equalsIgnoreCase("HTTP"))
                        registrationChannel = 10;
                    else if (regchan.equalsIgnoreCase("SMS"))
                        registrationChannel = 20;
                }

                try {
                    if (registrationChannel == 20) {
                        // SMS registration needs both a short code and a port other than -1. If
                        // either is missing, the method returns before the level is written, so a
                        // dormant client stays dormant.
                        if ((keepAliveResp.getSmsShortCode() == null) || (keepAliveResp.getSmsPort() == -1))
                            return;

                    }

                    // The level goes back to active before the seed config is saved and activation
                    // starts. A SeedingException stops the remaining steps without any report.
                    SeedingManager.getInstance().setState(GMCCConnector.SEEDING_STATE_ACTIVE);
                    // The short code, port and GCM project id are copied from the response
                    // whatever the channel, so an HTTP record carries them too.
                    PushHelper.saveSeedingConfig(new SeedRecord(projectExternalId, registrationChannel, keepAliveResp.getSmsShortCode(), keepAliveResp.getSmsPort(), keepAliveResp.getGcmProjectId()));
                    SeedManager seedManager = new SeedManager();
                    // Activation starts only after both the level and the seed record have been
                    // written; if setState throws, neither the save nor the activation runs.
                    seedManager.activateSeed();
                }catch(SeedingException ex){
                }
            } else if ("dormant".equalsIgnoreCase(keepAliveResp.getSeedingState())) {
                // Only a change from active acts here; a dormant response while already dormant
                // does nothing.
                if(level != GMCCConnector.SEEDING_STATE_DORMANT){
                    String projectExternalId = AppConfig.getInstance().getValue(ConfigKey.project_external_id);
                    // Only the level write is guarded, so if it throws, the record deletion, the
                    // credential clearing and the alarm cancels below still run.
                    try {
                        SeedingManager.getInstance().setState(GMCCConnector.SEEDING_STATE_DORMANT);
                    }catch(SeedingException ex){
                    }
                    PushHelper.deleteSeedingConfig(projectExternalId);
                    AuthenticationManager.getInstance().clearCredentials();

                    // The intent's service class and action, together with the request code passed
                    // to getService, identify which scheduled alarm each cancel targets.
                    AlarmManager alarmManager = (AlarmManager) AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent seedActivationIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                    seedActivationIntent.setAction("com.welrotec.gmcc.richclient.SEED_ACTIVATION_TICK");
                    alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(), 46223000, seedActivationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                    Intent pushRetryIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                    pushRetryIntent.setAction("com.welrotec.gmcc.richclient.PUSH_RETRY");
                    // The push retry alarm is cancelled under request code 46221000, the same code
                    // the terminate path uses.
                    alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(),
                            46221000,
                            pushRetryIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT));

                    Intent keepAliveIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                    keepAliveIntent.setAction("com.welrotec.gmcc.richclient.KEEP_ALIVE");
                    // On this path the keep-alive action is cancelled only under request code
                    // 46221001; the terminate path also cancels it under 46222000.
                    alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(),
                            46221001,
                            keepAliveIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT));


                    //clear offers
                    PushHelper.clearOffers();
                }
            }
            else if ("terminate".equalsIgnoreCase(keepAliveResp.getSeedingState())) {
                // Terminate runs from active or dormant. The 30 it stores stops all later keep-alive
                // handling here.
                String projectExternalId = AppConfig.getInstance().getValue(ConfigKey.project_external_id);
                // As on the dormant path, a failed level write is swallowed and the cleanup below
                // goes on.
                try {
                    SeedingManager.getInstance().setState(GMCCConnector.SEEDING_STATE_TERMINATED);
                }catch(SeedingException ex){
                }
                // The seed record and the credentials are removed before any alarm is cancelled.
                PushHelper.deleteSeedingConfig(projectExternalId);
                AuthenticationManager.getInstance().clearCredentials();

                AlarmManager alarmManager = (AlarmManager) AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
                Intent seedActivationIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                seedActivationIntent.setAction("com.welrotec.gmcc.richclient.SEED_ACTIVATION_TICK");
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(), 46223000, seedActivationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                Intent keepAliveIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                keepAliveIntent.setAction("com.welrotec.gmcc.richclient.KEEP_ALIVE");
                // A pending intent with a different request code counts as a separate one, so the
                // keep-alive action is cancelled twice, under 46222000 and again under 46221001.
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(),
                        46222000,
                        keepAliveIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

                Intent pushRetryIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                pushRetryIntent.setAction("com.welrotec.gmcc.richclient.PUSH_RETRY");
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(),
                        46221000,
                        pushRetryIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

                Intent keepAliveIntent1 = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                keepAliveIntent1.setAction("com.welrotec.gmcc.richclient.KEEP_ALIVE");
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(),
                        46221001,
                        keepAliveIntent1,
                        PendingIntent.FLAG_CANCEL_CURRENT));

                // Terminate also cancels the request queue and batch sending alarms, which the
                // dormant path does not touch.
                Intent requestQueueIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                requestQueueIntent.setAction("com.welrotec.gmcc.richclient.REQUEST_QUEUE");
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(), 46224001, requestQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                Intent batchIntent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
                batchIntent.setAction("com.welrotec.gmcc.richclient.BATCH_SENDING");
                alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(), 46224000, batchIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                //clear offers
                PushHelper.clearOffers();
                // Once the alarms are gone, the registration log is reset, then the request queue and
                // the stored sending entries are emptied.
                PushHelper.resetRegistrationLog();
                PushHelper.clearRequestQueue();
                PushHelper.clearSendingEntries();
            }
        }
    }
}
