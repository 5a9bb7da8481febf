/*
 * Shows the HtmlOffer from OfferHolder in a GmccOfferWebView. The OFFER_TYPE extra picks between a
 * full details page and a transparent notification overlay. onCreate sets up the window and the
 * web settings, builds a WebViewJavascriptApi bridge, and then loads the offer. Key-up, pause and
 * resume events go to the web view's JavaScript callback when one exists. When no offer is held,
 * mWebView stays null, so each later handler checks it first.
 */
package com.welrotec.gmcctemplate.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.welrotec.gmcc.richclient.htmloffer.GmccJavascriptInterface;
import com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.controller.WebViewJavascriptApi;
import com.welrotec.gmcctemplate.notifications.NotificationBuilder;
import com.welrotec.gmcctemplate.util.ConnectionUtil;

/**
 * The offer web view activity
 */
public class OfferWebviewActivity extends Activity {
	/**
	 * The offer type key
	 */
	public static final String OFFER_TYPE = "OFFER_TYPE";
	/**
	 * The offer type details
	 */
	public static final String OFFER_TYPE_DETAILS = "TYPE_DETAILS";
	/**
	 * The offer type notification
	 */
	public static final String OFFER_TYPE_NOTIFICATION = "TYPE_NOTIFICATION";
    
    /**
     * The javascript interface
     */
    private GmccJavascriptInterface gmccJavascriptInterface;
	/**
	 * The GMCC offer web view
	 */
    private GmccOfferWebView mWebView;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
		// The theme has to be set before setContentView so the inflated layout uses it; any other
		// offer type keeps the activity's declared theme.
		if ((extras != null) && (OFFER_TYPE_DETAILS.equals(extras.getString(OFFER_TYPE)))) {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_webview);

        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        // WATCH_OUTSIDE_TOUCH still tells this activity about those touches. Each setFlags call
        // masks only its own bit, so the second call keeps the first flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // With no offer held, nothing is loaded and no web view is stored.
        HtmlOffer offer = OfferHolder.getHtmlOffer();
        if (offer != null) {
            mWebView = (GmccOfferWebView) findViewById(R.id.webView);
            // Passing true also removes disk-cached files.
            mWebView.clearCache(true);

			// When offline, cached resources are used even if they are expired, and the network is
			// tried only when nothing is cached.
			if (!ConnectionUtil.isNetworkAvailable(getApplicationContext())) {
				mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			// These setters exist from API 16 on; the TargetApi annotation only quiets lint, so
			// the runtime check is still needed. File URLs cannot reach other origins or files,
			// while content URLs stay allowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowContentAccess(true);
			}

            // The bridge is built before either load call, because both take it as an argument.
            gmccJavascriptInterface = new WebViewJavascriptApi(mWebView, this);
            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(false);
            // A wide viewport together with overview mode zooms the page out to fit the screen
            // width.
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);

			// Any other offer type, or no extras, loads nothing.
			if ((extras != null) && (OFFER_TYPE_DETAILS.equals(extras.getString(OFFER_TYPE)))) {
				// When the details page opens, the offer's notification is dismissed.
				NotificationBuilder.dismissNotification(this);
                mWebView.loadOffer(offer, gmccJavascriptInterface);
			} else if ((extras != null) && (OFFER_TYPE_NOTIFICATION.equals(extras.getString(OFFER_TYPE)))) {
                // A transparent background means only the offer's own content is drawn over what
                // lies behind the activity.
                mWebView.setBackgroundColor(Color.TRANSPARENT);
                mWebView.loadOfferNotification(offer, gmccJavascriptInterface);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu is forwarded as a menu press and back as a back press. Either is consumed only
        // when a JavaScript callback exists, otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if ((mWebView != null) && (mWebView.getJavascriptCallback() != null)) {
                mWebView.getJavascriptCallback().onMenuPressed();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mWebView != null) && (mWebView.getJavascriptCallback() != null)) {
                mWebView.getJavascriptCallback().onBackPressed();
                return true;
            }
        }
        // Other keys, and menu or back with no callback, fall through to default handling, for
        // example finishing on back.
        return super.onKeyUp(keyCode, event);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onPause()
    {
        // Pausing is reported before super.onPause, and resuming after super.onResume, so the page
        // hears of a pause first and of a resume last.
        if ((mWebView != null) && (mWebView.getJavascriptCallback() != null)) {
            mWebView.getJavascriptCallback().onActivityPaused();
        }
        Log.i("gmccTemplate", "entrei em bg");
        super.onPause();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        Log.i("gmccTemplate", "entrei em ff g");
        super.onResume();
        if ((mWebView != null) && (mWebView.getJavascriptCallback() != null)) {
            mWebView.getJavascriptCallback().onActivityResumed();
        }
    }
}
