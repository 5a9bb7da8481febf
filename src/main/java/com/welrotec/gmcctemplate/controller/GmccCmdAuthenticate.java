package com.welrotec.gmcctemplate.controller;

import com.welrotec.gmcc.richclient.authentication.Authentication;
import com.welrotec.gmcc.richclient.authentication.AuthenticationCallback;
import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;
import com.welrotec.gmcctemplate.GmccAuthenticationResult;

/**
 * GMCC command to authenticate the subscriber with the campaign server (HTTP enrolment)
 */
public class GmccCmdAuthenticate extends GmccCmd {

    //
    // API
    //

    /**
     * Callback for command completion
     */
    public interface OnCompleted {
        void onGmccCmdAuthenticateCompleted(GmccCmdAuthenticate command, GmccAuthenticationResult result);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // PRIVATE
    //

    /**
     * The subscriber's number, or null. It is handed to the library as the temporary consumer id,
     * which the enrolment uses when the configuration sends the MSISDN itself.
     */
    private final String mPhone;
    private final OnCompleted mOnCompleted;
    /**
     * Set by the library's callback, which it posts to the main thread before execute returns, so
     * it is known when completed runs (null when the enrolment threw).
     */
    private volatile AuthenticationResult mAuthenticationResult = null;

    public GmccCmdAuthenticate(String phone, OnCompleted onCompleted) {
        mPhone = phone;
        mOnCompleted = onCompleted;
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {
        AuthenticationFactory factory = (mPhone != null) ? new AuthenticationFactory(mPhone) : new AuthenticationFactory();
        Authentication authentication = factory.getHTTPAuthentication();
        // Blocks during the enrolment requests.
        authentication.authenticate(new AuthenticationCallback() {
            @Override
            public void result(AuthenticationResult result) {
                mAuthenticationResult = result;
            }
        });
    }

    @Override
    protected void completed() {
        boolean succeeded = (mAuthenticationResult != null)
                && mAuthenticationResult.getCode() == AuthenticationResult.AUTHENTICATION_SUCCESS;
        if (mOnCompleted != null) {
            mOnCompleted.onGmccCmdAuthenticateCompleted(GmccCmdAuthenticate.this,
                    succeeded ? GmccAuthenticationResult.SUCCEEDED : GmccAuthenticationResult.FAILED);
        }
    }

}
