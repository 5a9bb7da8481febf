package com.welrotec.gmcc.richclient.authentication;

import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;

/**
 * This is the factory for authentication objects.
 *
 */
public final class AuthenticationFactory {

    /**
     * Android permission to receive the result of the authentication procedure
     */
    public static final String PERMISSION_AUTHENTICATION = "com.welrotec.gmcc.richclient"
            + ".permission.AUTHENTICATION";
    /**
     * Broadcast action sent when the authentication operation is completed
     */
    public static final String ACTION_AUTHENTICATION_COMPLETED = "com.welrotec.gmcc.richclient"
            + ".authentication.AUTHENTICATED";

    /**
     * Authentication SMS sent message.
     */
    public static final String ACTION_AUTHENTICATION_SMS_SENT = "com.welrotec.gmcc.richclient"
            + ".authentication.AUTHENTICATION_SMS_SENT";
    /**
     * Impl auth.
     */
    private AuthenticationUtils implementation;

    /**
     * Constructor.
     */
    public AuthenticationFactory() {
        // Each factory builds its own AuthenticationUtils from either the default or a given
        // temporary consumer ID.
        this.implementation = new AuthenticationUtils();
    }

    /**
     * Constructor.
     * 
     * @param tmpConsumerId
     */
    public AuthenticationFactory(String tmpConsumerId) {
        this.implementation = new AuthenticationUtils(tmpConsumerId);
    }

    /**
     * Create http authentication.
     * 
     * @return auth object
     */
    public Authentication getHTTPAuthentication() {
        // Delegates to a static method of AuthenticationUtils.
        return AuthenticationUtils.createAuthentication();
    }

    /**
     * Create sms authentication.
     * @param phoneNumber the number the registration SMS is sent to
     * @param port the SMS port
     * @param timeOut timeout
     * @return auth object
     * @throws AuthenticationException exception
     */
    public Authentication getSMSAuthentication(final String phoneNumber, final String port,
                                               final Long timeOut) throws AuthenticationException {
        // Each call returns a new object, but all of them configure the same SmsRegistration
        // singleton. The latest number, port and timeout therefore apply to every
        // SMSAuthentication.
        return new SMSAuthentication(phoneNumber, port, timeOut);
    }
}
