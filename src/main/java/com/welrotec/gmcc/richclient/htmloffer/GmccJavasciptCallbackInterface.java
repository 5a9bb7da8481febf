package com.welrotec.gmcc.richclient.htmloffer;

/**
 * Interface that calls the Javascript callbacks for your app explicitly. 
 * In order to let the Client Lib interact specifically with the Javascript callback function of 
 * your web app, an object that implements the GmccJavasciptCallbackInterface interface is obtained 
 * from {@link com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView#getJavascriptCallback()} once the page has been loaded with 
 * {@link com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView#loadOffer(HtmlOffer, GmccJavascriptInterface)} 
 * or {@link com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView#loadOfferNotification(HtmlOffer, GmccJavascriptInterface)}.
 */
public interface GmccJavasciptCallbackInterface {

	public static final String NAMESPACE = "GmccCallback.";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_INTERNET_CONNECTIVITY} on your Javascript page.
	 */
	public static final String CALLBACK_INTERNET_CONNECTIVITY = "isInternetConnected";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_MOBILE_CONNECTIVITY} on your Javascript page.
	 */
	public static final String CALLBACK_MOBILE_CONNECTIVITY = "isMobileDataConnected";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_TELEPHONY_CONNECTIVITY} on your Javascript page.
	 */
	public static final String CALLBACK_TELEPHONY_CONNECTIVITY = "isTelephonyConnected";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_ACTION_HANDLED} on your Javascript page.
	 */
	public static final String CALLBACK_ACTION_HANDLED = "isActionAbleToBeHandled";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_APPLICATION_INSTALLED} on your Javascript page.
	 */
	public static final String CALLBACK_APPLICATION_INSTALLED = "isApplicationInstalled";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_FEEDBACK} on your Javascript page.
	 */
	public static final String CALLBACK_FEEDBACK = "feedbackResponse";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_BUY_ACCEPTANCE} on your Javascript page.
	 */
	public static final String CALLBACK_BUY_ACCEPTANCE = "buyActionResponse";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_BACK_PRESSED} on your Javascript page.
	 */
	public static final String CALLBACK_BACK_PRESSED = "appOnBackPressed";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_ON_PAUSED} on your Javascript page.
	 */
	public static final String CALLBACK_ON_PAUSED = "appOnPaused";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_MENU_PRESSED} on your Javascript page.
	 */
	public static final String CALLBACK_MENU_PRESSED = "appOnMenuPressed";
	/**
	 * Constant identifying the callback function name {@link #CALLBACK_ON_RESUME} on your Javascript page.
	 */
	public static final String CALLBACK_ON_RESUME = "appOnResumed";

	/**
	 * Callback function for the {@link GmccJavascriptInterface#checkInternetConnected()} JavaScript method identifying if the mobile 
	 * device has internet connectivity (i.e. if it has any kind of connection to the internet). 
	 * @param connectivityStatus A boolean that returns the connection status of the device.
	 */
	public void isInternetConnected(final boolean connectivityStatus);

	/**
	 * Callback function for the {@link GmccJavascriptInterface#checkMobileDataConnected()} JavaScript method identifying if the mobile 
	 * device data connectivity to the internet is available.<br/> 
	 * It calls the {@link #CALLBACK_MOBILE_CONNECTIVITY} function implemented in your Javascript page.
	 * @param connectivityStatus A boolean that returns the connection status of the device.
	 */
	public void isMobileDataConnected(final boolean connectivityStatus);

	/**
	 * Callback function for the {@link GmccJavascriptInterface#checkTelephonyConnected()} Javascript method identifying if the mobile 
	 * device is connected to the telephone network.<br/> 
	 * It calls the {@link #CALLBACK_TELEPHONY_CONNECTIVITY} function implemented in your Javascript page.
	 * @param connectivityStatus A boolean that returns the connection status of the device.
	 */
	public void isTelephonyConnected(final boolean connectivityStatus);

	/**
	 * Callback function that reports if the buy action started with {@link GmccJavascriptInterface#gmccPerformBuyAction(String)} 
	 * was successful or not.
	 * @param offerId the offer concerned.
	 * @param result {@code true} if the buy action was successful.
	 * @param errorCode the error code.
	 * @param errorMessage the error message.
	 */
	public void buyAcceptanceCallback(String offerId, boolean result, int errorCode, String errorMessage) throws GMCCHtmlOfferException;

	/**
	 * Callback function implemented in your Javascript page that is the response to the invocation of the {@link GmccJavascriptInterface#gmccQueueFeedbackRequest(String, String)} 
	 * and {@link GmccJavascriptInterface#gmccSendHighPriorityFeedbackRequest(String, String, String)} methods.<br/> 
	 * It specifies if the feedback was successfully queued or sent.
	 * @param offerId the offer concerned.
	 * @param result {@code true} if the feedback was successfully queued or sent.
	 * @param errorCode the error code.
	 * @param errorMessage the error message.
	 */
	public void feedbackCallback(String offerId, boolean result, int errorCode, String errorMessage) throws GMCCHtmlOfferException;

	/**
	 * This method identifies if the mobile device is able to perform the Intent whose action is specified in the 
	 * {@link GmccJavascriptInterface#checkActionAbleToBeHandled(String)} method.
	 * <br/><br/>
	 * @param action - The action of the intent in question.
	 * @param status - {@code true} if the mobile device is ready to perform the intent.
	 */
	public void isActionAbleToBeHandled(final String action, final boolean status);

	/**
	 * Identifies if the application specified in {@link GmccJavascriptInterface#checkApplicationInstalled(String)} method is installed or not.
	 * <br/><br/>
	 * @param appletId - The id of the application
	 * @param appletInstalledStatus - {@code true} if the application specified is installed on the mobile device; {@code false} otherwise.
	 */
	public void isApplicationInstalled(final String appletId, final boolean appletInstalledStatus);

	/**
	 * This method can be invoked when the Activity {@code onPause()} is called. 
	 * It calls the {@link #CALLBACK_ON_PAUSED} function of your Javascript page.
	 * <br/><br/>
	 */
	public void onActivityPaused();

	/**
	 * This method is called when the HTML app is resumed to the screen once it has been backgrounded.
	 * It calls the {@link #CALLBACK_ON_RESUME} function of your Javascript page.
	 * <br/><br/>
	 */
	public void onActivityResumed();

	/**
	 * This method can be invoked when the user presses the BACK button on the device.
	 * It calls the {@link #CALLBACK_BACK_PRESSED} function of your Javascript page.
	 * <br/><br/>
	 */
	public void onBackPressed();

	/**
	 * This method can be invoked when the Menu button is pressed by the end-user.
	 * It calls the {@link #CALLBACK_MENU_PRESSED} function of your Javascript page.
	 * <br/><br/>
	 */
	public void onMenuPressed();
}
