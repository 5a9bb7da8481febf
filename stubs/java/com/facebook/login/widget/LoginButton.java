/*
 * Stand-in for com.facebook.login.widget.LoginButton of the Facebook Android SDK 4: a Button that,
 * while nobody is signed in, starts the plain sign-in of the LoginManager stand-in (public_profile),
 * whose result reaches the callback given to registerCallback; while somebody is signed in, it signs
 * out (without the SDK's confirmation dialog). Its text follows the current token.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private static final String LOG_IN_TEXT = "Entrar com o Facebook";
    private static final String LOG_OUT_TEXT = "Sair";
    private static final List<String> READ_PERMISSIONS = Collections.singletonList("public_profile");

    @Nullable
    private CallbackManager callbackManager;
    @Nullable
    private Fragment fragment;
    @Nullable
    private AccessTokenTracker accessTokenTracker;

    public LoginButton(Context context) {
        super(context);
        initialize();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else if (fragment == null || fragment.isAdded()) {
                    // A sign-in for a host fragment that is gone would report to nobody.
                    LoginManager.getInstance().logIn(READ_PERMISSIONS, callbackManager);
                }
            }
        });
        if (!isInEditMode()) {
            updateText();
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /** The fragment hosting the button; while it is not added, a tap starts no sign-in. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && accessTokenTracker == null) {
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    updateText();
                }
            };
            updateText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? LOG_OUT_TEXT : LOG_IN_TEXT);
    }
}
