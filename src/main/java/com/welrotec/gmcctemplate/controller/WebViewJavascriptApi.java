/*
 * Exposes a JavaScript bridge for the offer web view: every method is annotated
 * @JavascriptInterface, so page scripts call it directly. Launch methods build an Intent and start
 * it from the activity passed to the constructor, doing nothing when no app can handle it. Check
 * methods answer through the web view's JavaScript callback, because the bridge methods return
 * void. Feedback methods read the current offer from OfferHolder and hand it to GMCCConnector. The
 * queued variant sends no reply to the page; the high-priority one reports its outcome back under
 * the caller's callback id.
 */
package com.welrotec.gmcctemplate.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;
import com.welrotec.gmcc.richclient.htmloffer.GMCCHtmlOfferException;
import com.welrotec.gmcc.richclient.htmloffer.GmccJavascriptInterface;
import com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.activities.OfferWebviewActivity;
import com.welrotec.gmcctemplate.util.ConnectionUtil;
import com.welrotec.gmcctemplate.util.Constants;

import java.net.HttpURLConnection;

public class WebViewJavascriptApi implements GmccJavascriptInterface {
    private static final String TAG = WebViewJavascriptApi.class.getSimpleName();

    /**
     * Web view whose getJavascriptCallback() receives every answer from the check and feedback
     * methods.
     */
    private GmccOfferWebView mGmccOfferWebView;

    /**
     * Activity used to start intents, query the package manager and get system services; only
     * appExit and gmccLaunchOfferDetails skip their work when it is null.
     */
    private Activity mActivity;

    public WebViewJavascriptApi(GmccOfferWebView gmccOfferWebView, Activity activity) {
        mGmccOfferWebView = gmccOfferWebView;
        mActivity = activity;
    }

    @Override
    @JavascriptInterface
    public void appExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    @JavascriptInterface
    public void appLaunchAppWithId(String packageName) {
        // Trim first so that " my.app " matches the package "my.app"; a whitespace-only name
        // becomes empty and is rejected by the isEmpty check.
        packageName = packageName != null ? packageName.trim() : null;
        if (packageName != null && TextUtils.isEmpty(packageName) == false) {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher entry; the call then ends silently and the page is not told.
            Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                mActivity.startActivity(launchIntent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    @JavascriptInterface
    public void appLaunchWebUrl(final String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Adding the Custom Tabs EXTRA_SESSION key, even with a null binder, asks a browser that
        // supports Custom Tabs to open the URL as a custom tab. Bundle.putBinder only exists from
        // API 18, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Bundle b = new Bundle();
            b.putBinder(android.support.customtabs.CustomTabsIntent.EXTRA_SESSION, null);
            intent.putExtras(b);
        }
        // startActivity would throw ActivityNotFoundException when nothing handles the intent, so
        // the launch is dropped instead.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void appPlayDefaultNotifSoundAndVibrate() {
        // A failure to get or play the ringtone is swallowed, so the vibration below still runs.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mActivity.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Vibrates in vibrate and normal ringer modes only, so silent mode gets no vibration; the
        // repeat index -1 plays the pattern once.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Constants.NotificationConstants.VIBRATION_PATTERN, -1);
        }
    }

    @Override
    @JavascriptInterface
    public void appStartActivityIntent(String uri) {
        Uri uriObj = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriObj);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void appStartActivityIntent(String action, String uri) {
        Uri uriObj = Uri.parse(uri);
        Intent intent = new Intent(action, uriObj);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void checkActionAbleToBeHandled(String url) {
        // Uses the same ACTION_VIEW test as appLaunchWebUrl and appStartActivityIntent(uri), so
        // the page can check a URL before launching it. The URL is echoed back so the page can
        // match the answer.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mGmccOfferWebView.getJavascriptCallback().isActionAbleToBeHandled(url, true);
        } else {
            mGmccOfferWebView.getJavascriptCallback().isActionAbleToBeHandled(url, false);
        }
    }

    @Override
    @JavascriptInterface
    public void checkApplicationInstalled(String appPackageName) {
        // The callback gets the untrimmed name the page sent, so the page can match it to its
        // request; a null or blank name is answered false.
        if (appPackageName != null && TextUtils.isEmpty(appPackageName.trim()) == false) {
            Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(appPackageName.trim());
            if (launchIntent != null) {
                mGmccOfferWebView.getJavascriptCallback().isApplicationInstalled(appPackageName, true);
            } else {
                mGmccOfferWebView.getJavascriptCallback().isApplicationInstalled(appPackageName, false);
            }
        } else {
            mGmccOfferWebView.getJavascriptCallback().isApplicationInstalled(appPackageName, false);
        }
    }

    @Override
    @JavascriptInterface
    public void checkInternetConnected() {
        // Each of the three connectivity checks forwards one ConnectionUtil result unchanged to
        // its own callback method.
        boolean isConnected = ConnectionUtil.isNetworkAvailable(mActivity.getApplicationContext());
        mGmccOfferWebView.getJavascriptCallback().isInternetConnected(isConnected);
    }

    @Override
    @JavascriptInterface
    public void checkMobileDataConnected() {
        boolean isConnected = ConnectionUtil.isMobileNetworkAvailable(mActivity.getApplicationContext());
        mGmccOfferWebView.getJavascriptCallback().isMobileDataConnected(isConnected);
    }

    @Override
    @JavascriptInterface
    public void checkTelephonyConnected() {
        boolean isConnected = ConnectionUtil.isTelephonyNetworkAvailable(mActivity.getApplicationContext());
        mGmccOfferWebView.getJavascriptCallback().isTelephonyConnected(isConnected);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    @JavascriptInterface
    public void gmccLaunchOfferDetails() {
        if (mActivity != null) {
            Intent intent = new Intent(GmccTemplate.getContext(), OfferWebviewActivity.class);

            // NEW_TASK is needed because the start goes through GmccTemplate.getContext() rather
            // than an activity. CLEAR_TOP reuses an OfferWebviewActivity already on the back stack
            // and clears the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(OfferWebviewActivity.OFFER_TYPE, OfferWebviewActivity.OFFER_TYPE_DETAILS);

            //Launch intended Activity
            mActivity.finish(); //finish current activity
            // The current activity is already finishing, so the start goes through
            // GmccTemplate.getContext() instead.
            GmccTemplate.getContext().startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void gmccPerformBuyAction(final String buyJsonObject) {
        // Parsing the JSON string and running the purchase are left to GmccActionBuy, which also
        // receives the web view for its replies.
        GmccActionBuy buy = new GmccActionBuy(mGmccOfferWebView, buyJsonObject);
        buy.buyAction();
    }


    @Override
    @JavascriptInterface
    public void gmccQueueFeedbackRequest(String type, String feedback) {
        // Needs a held offer with a non-null campaign; when either id is null or empty, the
        // feedback is dropped without telling the page.
        HtmlOffer offer = OfferHolder.getHtmlOffer();
        if (offer != null) {
            String offerId = offer.getId();
            String campaignId = offer.getCampaign().getId();

            if (offerId != null && !"".equals(offerId)
                    && campaignId != null && !"".equals(campaignId)) {
                GMCCConnector.getInstance().queueFeedback(offerId, campaignId, type, feedback);
            }

        }
    }

    @Override
    @JavascriptInterface
    public void gmccSendHighPriorityFeedbackRequest(String callbackId, String type, String feedback) {
        HtmlOffer offer = OfferHolder.getHtmlOffer();
        if (offer != null) {
            String offerId = offer.getId();
            String campaignId = offer.getCampaign().getId();

            if (offerId != null && !"".equals(offerId)
                    && campaignId != null && !"".equals(campaignId)) {

                // These defaults are reported when a response arrives that is neither successful
                // nor carries an error message: false, status 0, "Unkown failure".
                boolean successful = false;
                int status = 0;
                String message = "Unkown failure";
                GMCCResponse response = null;
                GMCCConnectorException ex = null;

                try {
                    // Errors arrive in two ways: as a GMCCConnectorException, kept in ex, or as an
                    // unsuccessful response.
                    response = GMCCConnector.getInstance().feedback(offerId, campaignId, type, feedback);
                } catch (GMCCConnectorException e) {
                    ex = e;
                }

                // Outcome table. A successful response gives (true, 200, "Successful"). A server
                // error with an HTTP message gives false with that status and message. An
                // exception gives (false, 0, "Failed to execute request.").
                if (response != null && response.isSuccessful()) {
                    successful = true;
                    message = "Successful";
                    status = HttpURLConnection.HTTP_OK;
                } else if (response != null && response.getGmccError() != null && response.getGmccError().getHttpMessage() != null) {
                    status = response.getGmccError().getHttpStatus();
                    message = response.getGmccError().getHttpMessage();
                } else if (ex != null) {
                    message = "Failed to execute request.";
                }

                try {
                    // The callbackId is passed back so the page can pair this reply with its
                    // request; if the callback throws GMCCHtmlOfferException, the page gets no
                    // reply.
                    mGmccOfferWebView.getJavascriptCallback().feedbackCallback(callbackId, successful, status, message);
                } catch (GMCCHtmlOfferException e) {
                }
            }
        }
    }
}
