package com.welrotec.gmcctemplate.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welrotec.gmcctemplate.GmccAuthenticationOnCompleted;
import com.welrotec.gmcctemplate.GmccAuthenticationResult;
import com.welrotec.gmcctemplate.GmccTemplate;

/**
 * Registers the device with the campaign server in the background. The application starts it,
 * with no extras, once GmccTemplate.initialize has run. It stops when the authentication is done.
 */
public class BackgroundRegistrationService extends Service {
    private static final String TAG = BackgroundRegistrationService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A device that holds credentials is registered already.
        if (GmccTemplate.isAuthenticated()) {
            Log.i(TAG, "Device already registered");
            stopSelf(startId);
        } else {
            GmccTemplate.authenticate(new GmccAuthenticationOnCompleted() {
                @Override
                public void onGmccCmdAuthenticateCompleted(GmccAuthenticationResult result) {
                    Log.i(TAG, "Device registration: " + result);
                    stopSelf(startId);
                }
            });
        }
        return START_NOT_STICKY;
    }
}
