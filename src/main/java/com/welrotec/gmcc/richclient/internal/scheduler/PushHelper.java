/*
 * Gathers static helpers that the scheduler uses to reach the app's push callback, the local
 * stores and the device's network state. Most storage methods build a fresh ControlDbHelper,
 * PendingPushDatabase or BatchRequestDatabase on the context from AndroidContextResolver and pass
 * through one call, so a context must be resolvable before they run. The registration log goes
 * through the LoggingDbHelper singleton instead. deliverPushedOffer gets the app's callback from
 * getPushCallback, which builds it by reflection from manifest meta-data, and hands it the offer
 * HTML, campaign id and channel. Authentication and seeding state are read from GMCCConnector.
 */
package com.welrotec.gmcc.richclient.internal.scheduler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.response.HtmlOfferResponse;
import com.welrotec.gmcc.richclient.controller.push.GMCCPushCallback;
import com.welrotec.gmcc.richclient.controller.push.PushedHtmlOffer;
import com.welrotec.gmcc.richclient.internal.storage.BatchRequestDatabase;
import com.welrotec.gmcc.richclient.internal.storage.ControlDbHelper;
import com.welrotec.gmcc.richclient.internal.storage.KeepAliveConfig;
import com.welrotec.gmcc.richclient.internal.storage.LoggingDbHelper;
import com.welrotec.gmcc.richclient.internal.storage.PendingPushDatabase;
import com.welrotec.gmcc.richclient.internal.storage.PushOffer;
import com.welrotec.gmcc.richclient.internal.storage.QueuedItem;
import com.welrotec.gmcc.richclient.internal.storage.ScheduleState;
import com.welrotec.gmcc.richclient.internal.storage.SeedRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PushHelper {
    private static final String logTag = PushHelper.class.getSimpleName();

    /**
     * Reads a class name from the manifest meta-data key
     * com.welrotec.gmcc.richclient.pushcallback, loads that class and creates it through its
     * no-argument constructor. Each call makes a new instance, and nothing is cached. Every caught
     * reflection or cast failure is rethrown as a RuntimeException with the cause attached, so on
     * these paths the caller gets either an instance or an exception.
     */
    public static GMCCPushCallback getPushCallback() {
        GMCCPushCallback pushCallback = null;
        try {
            ApplicationInfo ai = AndroidContextResolver.getContext().getPackageManager().getApplicationInfo(
                    AndroidContextResolver.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;

            String callbackName = aBundle.getString("com.welrotec.gmcc.richclient.pushcallback");

            // A missing or empty class name is thrown as NameNotFoundException so that it reaches
            // the same manifest error message as a missing package entry.
            if (TextUtils.isEmpty(callbackName)) {
                throw new PackageManager.NameNotFoundException("Meta-data: com.welrotec.gmcc.richclient.pushcallback");
            }
            Class<?> pushCallbackClass = Class.forName(callbackName);
            // newInstance fails for an interface, an abstract class or a constructor that is not
            // accessible, and the cast throws ClassCastException when the class does not implement
            // GMCCPushCallback.
            pushCallback = (GMCCPushCallback) pushCallbackClass.newInstance();
        } catch (PackageManager.NameNotFoundException nnfEx) {
            throw new RuntimeException(
                    "Manifest is not declared properly for GMCC Push. ", nnfEx);
        } catch (ClassNotFoundException cnfEx) {
            throw new RuntimeException(
                    "Implemented GMCCPushCallback class is not found", cnfEx);
        } catch (InstantiationException insEx) {
            throw new RuntimeException(
                    "Concrete implementation of GMCCPushCallback is not found", insEx);
        } catch (IllegalAccessException ilaEx) {
            throw new RuntimeException(
                    "Constructor of GMCCPushCallback is not found", ilaEx);
        } catch (ClassCastException clcEx) {
            throw new RuntimeException(
                    "Declared class is not GMCCPushCallback implementation", clcEx);
        }

        return pushCallback;
    }

    public static void deliverPushedOffer (HtmlOfferResponse htmlOfferResponse, PushOffer pushOffer) {
        // A null response delivers nothing. When it is non-null, pushOffer must be non-null as
        // well, because its channel and campaign id are read.
        if (htmlOfferResponse!=null) {
            GMCCPushCallback pushCallback = getPushCallback ();

            if (pushCallback!=null) {
                PushedHtmlOffer.PushChannel channel = null;

                // push channels: 2 = GCM, 1 = SMS
                if(pushOffer.getChannel() == 2)
                    channel = PushedHtmlOffer.PushChannel.GCM;
                else if(pushOffer.getChannel() == 1)
                    channel = PushedHtmlOffer.PushChannel.SMS;

                // Channel codes other than 2 and 1 leave channel null; for example, a code of 3
                // hands the offer over with a null channel.
                PushedHtmlOffer pushedOffer = new PushedHtmlOffer(htmlOfferResponse.getHtmlOffer(),
                        pushOffer.getCampaignId(),channel);
                pushCallback.onReceivePushedOffer (AndroidContextResolver.getContext(), pushedOffer);
            }

        }
    }

    public static void saveKeepAliveConfig(KeepAliveConfig keep){
        new ControlDbHelper(AndroidContextResolver.getContext())
                .saveKeepAlive(keep);
    }

    public static void updateOfferRecord(PushOffer record){
        // A null record is skipped without opening the database.
        if(record != null)
            (new PendingPushDatabase(AndroidContextResolver.getContext())).updatePushOffer(record);
    }

    public static void saveSeedingConfig(SeedRecord config){
        new ControlDbHelper(AndroidContextResolver.getContext()).saveSeed(config);
    }

    /**
     * Deletes the seed record of the project.
     */
    public static void deleteSeedingConfig(String projectExternalId){
        new ControlDbHelper(AndroidContextResolver.getContext()).deleteSeed(projectExternalId);
    }

    /**
     * The current time is formatted as whole-second UTC text and parsed back, so lastChecked is
     * the present moment with its milliseconds dropped. For example, a time 5.789 seconds past the
     * minute is stored as 5.000. If parsing fails, lastChecked stays null and the offer is saved
     * with a null date.
     */
    public static void createAndStoreOffer(String offerId, String campaignId, int channel){
        Date lastChecked = null;
        SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        fmtOut.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat fmtIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        fmtIn.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = fmtOut.format(Calendar.getInstance().getTime());
        try {
            lastChecked = fmtIn.parse(timeStamp);
        }catch(ParseException pex){

        }
        final PushOffer ourRecord = new PushOffer(lastChecked, offerId, campaignId, channel);
        // Every offer created here is marked pending before it is saved.
        ourRecord.setPending(true);
        (new PendingPushDatabase(AndroidContextResolver.getContext())).savePushOffer(ourRecord);
    }

    public static void removeQueuedRequests(long[] queueid){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // The whole id array goes to the store in a single call.
        db.removeRequests(queueid);
    }

    public static boolean removeSendingEntry(long id){
        return new BatchRequestDatabase(AndroidContextResolver.getContext())
                .removeSendingEntry(id);
    }

    /**
     * Writes the given attempt count for the sending entry with this id and returns the store's
     * result.
     */
    public static boolean updateAttemptCount(long id, int attempts){
        return new BatchRequestDatabase(AndroidContextResolver.getContext())
                .updateAttemptCount(id, attempts);
    }

    public static boolean clearTick(long id, boolean success){
        return  new BatchRequestDatabase(AndroidContextResolver.getContext())
                .updateTick(id,false);
    }

    public static boolean storeBatchEntry(ScheduleState entry){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // Returns whether the store reports that the sending entry was inserted.
        return db.insertSendingEntry(entry);
    }

    public static boolean setAllTicks(boolean val){
        return new BatchRequestDatabase(AndroidContextResolver.getContext())
                .updateAllTicks(true);
    }

    public static boolean storeQueuedItem(QueuedItem message){
        BatchRequestDatabase requestDB = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // Returns whether the store reports that the queued request was inserted.
        return requestDB.insertRequest(message);
    }


    public static PushOffer loadLatestOffer(){
        PendingPushDatabase dba = new PendingPushDatabase(AndroidContextResolver.getContext());
        return dba.getLatestPushOffer();
    }

    public static void clearOffers(){
        PendingPushDatabase dba = new PendingPushDatabase(AndroidContextResolver.getContext());
        SQLiteDatabase db = dba.getWritableDatabase();
        // The where clause "1" is true for every row, so all rows of Table_PushOffer are deleted;
        // the writable database is closed afterwards.
        db.delete("Table_PushOffer", "1", null);
        db.close();
    }

    public static KeepAliveConfig getKeepAliveConfig(){
        // Reads through the same ControlDbHelper store that saveKeepAliveConfig writes to.
        return new ControlDbHelper(AndroidContextResolver.getContext())
                .getKeepAlive();
    }

    public static SeedRecord loadSeedingConfig(){
        // Reads through the same ControlDbHelper store that saveSeedingConfig writes to and
        // deleteSeedingConfig deletes from.
        return new ControlDbHelper(AndroidContextResolver.getContext())
                .getSeed();
    }

    public static void resetRegistrationLog() {
        LoggingDbHelper.getInstance().resetRegistration();
    }

    public static int getQueueSize(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // The store's request count is narrowed to int by a cast, so a count above
        // Integer.MAX_VALUE would wrap.
        return (int)db.countRequests();
    }

    public static List getQueuedItems(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        return db.getRequests();
    }

    public static void clearRequestQueue(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // KeepAliveHandler calls this on terminate, after the alarms are cancelled.
        db.clearRequestQueue();
    }

    public static List getPendingEntries(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        return db.getSendingEntries();
    }

    public static int getStoredCount(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        // Counts the stored sending entries, which getPendingEntries lists and clearSendingEntries
        // empties.
        return db.countSendingEntries();
    }

    public static void clearSendingEntries(){
        BatchRequestDatabase db = new BatchRequestDatabase(AndroidContextResolver.getContext());
        db.clearSendingQueue();
    }

    public static boolean isNetworkConnected(){
        // The result is true only when an active network exists, reports itself connected, and is
        // of mobile or Wi-Fi type. Any other type, such as Ethernet, gives false.
        boolean connected = false;
        NetworkInfo activeNet = getActiveNetworkInfo();
        if(activeNet!=null){
            if(activeNet!=null && activeNet.isConnected()) {
                int netType = activeNet.getType();
                if (netType == ConnectivityManager.TYPE_MOBILE ||
                        netType == ConnectivityManager.TYPE_WIFI)
                    connected = true;
            }
        }
        return connected;
    }

    public static NetworkInfo getActiveNetworkInfo(){
        ConnectivityManager manager = (ConnectivityManager)AndroidContextResolver.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which is why isNetworkConnected checks for null
        // before using the result.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isAuthenticated(){
        // KeepAliveHandler uses this result to keep the current seeding of an authenticated client
        // that is already active.
        return GMCCConnector.getInstance().isAuthenticated();
    }

    public static int getSeedingState(){
        // Reads the seeding level from the GMCCConnector singleton.
        return GMCCConnector.getInstance().getSeedingState();
    }
}
