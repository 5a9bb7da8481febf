package com.welrotec.gmcctemplate;

import android.app.Activity;
import android.content.Context;

import com.welrotec.gmcc.richclient.controller.GMCCController;
import com.welrotec.gmcctemplate.controller.GmccCmdAuthenticate;
import com.welrotec.gmcctemplate.controller.TemplateController;
import com.welrotec.gmcctemplate.util.GmccUtils;

/**
 * The GMCC Template
 */
public class GmccTemplate {
    /** 
     * Permission for the action status
    */
    public static final String PERMISSION_ACTION_STATUS = "com.welrotec.gmcctemplate.GET_ACTION_STATUS";
    /**
     * The Android context
     */
    static Context sContext;
    
    /**
     * Constructor.
     */
    public GmccTemplate()
    {
        //Default constructor
    }
    
    /**
     * Perform an authentication
     * 
     * @param onCompleted the completed function
     */
    public static void authenticate(GmccAuthenticationOnCompleted onCompleted) {
        // Passes a null phone number on to the two-argument overload.
        authenticate(null, onCompleted);
    }
    
    /**
     * Perform an authentication
     * 
     * @param phone the phone number
     * @param onCompleted the completed function
     */
    public static void authenticate(String phone, GmccAuthenticationOnCompleted onCompleted) {
        TemplateController.postCommand(new GmccCmdAuthenticate(phone, new GmccCmdAuthenticate.OnCompleted() {
            @Override
            public void onGmccCmdAuthenticateCompleted(GmccCmdAuthenticate command, GmccAuthenticationResult result)
            {
                // The phone number is saved only on success. This uses sContext, which is set only
                // by initialize.
                if (result == GmccAuthenticationResult.SUCCEEDED) {
                    GmccUtils.savePhoneNumber(GmccTemplate.sContext, phone);
                }
                // The caller's callback is optional, and null is skipped.
                if (onCompleted != null) {
                    onCompleted.onGmccCmdAuthenticateCompleted(result);
                }
            }
        }));
    }
    
    /**
     * Return the Android context.
     * 
     * @return the Android context.
     */
    public static Context getContext() {
        return sContext;
    }
    
    /**
     * Initialize the GMCC Controller.
     * 
     * @param context the Android context
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // An Activity is replaced by its application context, so the static field never holds the
        // Activity itself.
        if ((context instanceof Activity)) {
            context = context.getApplicationContext();
        } else if (!(context instanceof Context)) {
            throw new IllegalArgumentException("Cannot resolve context");
        }
        // Stored before the controller is initialized. getContext returns null until initialize
        // has run.
        sContext = context;
        GMCCController.getInstance().initialize(context);
    }
    
    /**
     * Returns true if the user has been authenticated. False otherwise
     * 
     * @return true if the user has been authenticated. False otherwise
     */
    public static boolean isAuthenticated() {
        return GmccUtils.isAuthenticated();
    }
}
