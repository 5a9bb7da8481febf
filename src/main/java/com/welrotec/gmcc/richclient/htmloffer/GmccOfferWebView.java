package com.welrotec.gmcc.richclient.htmloffer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

/**
 * Android WebView that is used to play both HTML content offer and notification page. This class should be part of the WEB UI application instance. The class handles the call back and the call out to/from the served WEB page.
<br/><br/>When there is an existing rich HTML application offer ready, it must be first downloaded to the device local storage. Then it is ready to play within the UI application. {@code GmccOfferWebView} load the offer by calling either the 
 {@link #loadOffer(HtmlOffer, GmccJavascriptInterface)} or {@link #loadOfferNotification(HtmlOffer, GmccJavascriptInterface)} method.
 */
public class GmccOfferWebView extends WebView {

	protected final static String TAG = GmccOfferWebView.class.getSimpleName();

	private static final class JavascriptCallbackDispatcher implements
			GmccJavasciptCallbackInterface {

		GmccOfferWebView webView;
		private static final int MESSAGE_RUN_JAVASCRIPT = 1;

		private JavascriptCallbackDispatcher(GmccOfferWebView webView) {
			this.webView = webView;
		}

		private Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_RUN_JAVASCRIPT:
					if (msg.obj != null) {
						webView.loadUrl((String) msg.obj);
					}
					break;
				}
			}
		};

		// Escapes a value placed inside a single-quoted JavaScript string literal
		private static String escapeJsString(String value) {
			if (value == null) {
				return "null";
			}
			return value.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}

		private void runJavascript(String currentJS) throws GMCCHtmlOfferException {
			if (webView == null) {
				throw new GMCCHtmlOfferException(
						"WebView object in callback missing. (Get interface from webview again)");
			}
			if (currentJS == null || TextUtils.isEmpty(currentJS)) {
				throw new GMCCHtmlOfferException("Error: Callback JavaScript is empty");
			}
			Message msgObj = handler.obtainMessage(MESSAGE_RUN_JAVASCRIPT, currentJS);
			msgObj.sendToTarget();
		}

		@Override
		public void isInternetConnected(final boolean connectivityStatus) {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_INTERNET_CONNECTIVITY + "(" + connectivityStatus + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}
		}


		@Override
		public void isMobileDataConnected(boolean connectivityStatus) {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_MOBILE_CONNECTIVITY + "(" + connectivityStatus + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void isTelephonyConnected(boolean connectivityStatus) {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_TELEPHONY_CONNECTIVITY + "(" + connectivityStatus + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void buyAcceptanceCallback(String offerId, boolean result, int errorCode, String errorMessage) throws GMCCHtmlOfferException {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_BUY_ACCEPTANCE + "('" + escapeJsString(offerId) + "'," + result + "," + errorCode + ",'" + escapeJsString(errorMessage) + "')";
			runJavascript(javascript);
		}

		@Override
		public void feedbackCallback(String offerId, boolean result, int errorCode, String errorMessage) throws GMCCHtmlOfferException {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_FEEDBACK + "('" + escapeJsString(offerId) + "'," + result + "," + errorCode + ",'" + escapeJsString(errorMessage) + "')";
			runJavascript(javascript);
		}

		@Override
		public void onBackPressed() {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_BACK_PRESSED
					+ "()";

			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void onActivityPaused() {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_ON_PAUSED
					+ "()";

			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void onMenuPressed() {
			String javascript = "javascript:" + NAMESPACE + CALLBACK_MENU_PRESSED
					+ "()";

			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void isApplicationInstalled(final String packageName, boolean applicationStatus) {
			final String javascript = "javascript:" + NAMESPACE
					+ CALLBACK_APPLICATION_INSTALLED + "('" + escapeJsString(packageName) + "',"
					+ applicationStatus + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void onActivityResumed() {
			final String javascript = "javascript:" + NAMESPACE + CALLBACK_ON_RESUME
					+ "(" + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}

		}

		@Override
		public void isActionAbleToBeHandled(String actionName, boolean state) {
			final String javascript = "javascript:" + NAMESPACE + CALLBACK_ACTION_HANDLED + 
					"('" + escapeJsString(actionName) + "'," + state + ")";
			try {
				runJavascript(javascript);
			} catch (GMCCHtmlOfferException ex) {
			}
		}		
	};

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GmccOfferWebView(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public GmccOfferWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GmccOfferWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	public GmccOfferWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @param privateBrowsing
	 */
	public GmccOfferWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	/**
	 * Load a static HTML page
	 * @param indexFilePath overriden URL for the index page
	 * @param delegateObject From JS to Android methods
	 */
	private void loadLocalPage(String indexFilePath, GmccJavascriptInterface delegateObject) {

		this.setWebViewClient(new GmccOfferWebViewClient() {

		});

		this.setWebChromeClient(new WebChromeClient() {



		});

		this.getSettings().setJavaScriptEnabled(true);

		// Add the interface that waits for requests coming from the JS API:
		this.addJavascriptInterface(delegateObject, "GmccJavaScriptAPI");

		// Load gmcc offer dynamic content
		if (indexFilePath!=null) {  
			File indexFile = new File(indexFilePath);
			if (indexFile.exists()) {
				String url = "file://" + indexFilePath;
				this.loadUrl(url);
			}
		}
	}

	/**
	 * To get the callback for your web page, you need to load the web page 
	 * using {@link #loadOffer(HtmlOffer, GmccJavascriptInterface)} or {@link #loadOfferNotification(HtmlOffer, GmccJavascriptInterface)} 
	 * and obtain a callback object.
	 */
	public GmccJavasciptCallbackInterface getJavascriptCallback() {
		return new JavascriptCallbackDispatcher(this);
	}

	/**
	 * Load the offer page
	 * @param offer htmloffer object that specifies the html offer that is downloaded on the local storage
	 * @param delegateObject the object through which the WebView for the device can interact with 
	 * Javascript page of your web app.
	 */
	public void loadOffer(HtmlOffer offer,GmccJavascriptInterface delegateObject) {
		loadLocalPage(offer.getIndexPagePath(), delegateObject);
	}

	/**
	 * Load the notification page
	 * @param notification {@code HtmlOffer} object that specifies the html offer that is downloaded on the local storage
	 * @param delegateObject the object through which the WebView for the device can interact with 
	 * Javascript page of your web app.
	 */
	public void loadOfferNotification(HtmlOffer notification, GmccJavascriptInterface delegateObject) {
		loadLocalPage(notification.getNotificationPagePath(), delegateObject);
	}
}
