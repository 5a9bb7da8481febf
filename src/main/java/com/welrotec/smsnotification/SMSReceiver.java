package com.welrotec.smsnotification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A broadcast receiver
 */
public class SMSReceiver extends BroadcastReceiver {


    /**
     * Loads the handler class named in this receiver's manifest meta-data through its no-argument
     * constructor and passes it the SMS extras. With no such entry nothing happens. Any exception
     * is swallowed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle receivedSms = intent.getExtras();
        ComponentName receiver = new ComponentName(context, getClass());

        try {
            PackageManager pm = context.getPackageManager();
            String intentClass = pm.getReceiverInfo(receiver, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData
                    .getString(decodeKey(0, 0, -1).intern());

            if(intentClass == null) return;

            Class<?> pushClass = Class.forName(intentClass);
            ((SMSHandler)pushClass.newInstance()).handleSMS(context, receivedSms);
        } catch (Exception oops) {
            //ignore
        }
    }

    private static int counter = 0x0;

    private static final byte encodedKey[] = {
            24, -65, -19, -52, 8, -12, 11, -7, 8, -12};

    /**
     * Result length is 7 - 3*b3. The first encodedKey entry read is at index ix + 5.
     */
    private static String decodeKey(int size, int b3, int ix){
        byte[] result = new byte[7-b3*3];
        int last = result.length-1;
        int seed = size*3 + 104;
        ix += 4;
        byte[] key = encodedKey;


        for(int i=0;;i++){
            result[i] = (byte)seed;
            ix++;
            if(i==last) break;
            seed = seed - key[ix] + 1;
        }

        return new String(result,0);
    }
}
