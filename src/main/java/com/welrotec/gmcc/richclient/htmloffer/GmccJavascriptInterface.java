package com.welrotec.gmcc.richclient.htmloffer;

import android.webkit.JavascriptInterface;

public interface GmccJavascriptInterface {

	@JavascriptInterface
	void appExit();

	/**
	 * Launches the offer details.
	 */
	@JavascriptInterface
	void gmccLaunchOfferDetails();

	/**
	 * Send a priority feedback to gmcc server. Feedback data is in JSon format.
	 * The result of the feedback is available back in the "feedbackResponse" JS function.
	 * 
	 * @param jsonFeedback the feedback data in JSon format
	 * @param navigationContextSequence the navigation context sequence
	 * @param feedbackId the feedback id
	 */
	@JavascriptInterface
	void gmccSendHighPriorityFeedbackRequest(String jsonFeedback, String navigationContextSequence, String feedbackId);

	/**
	 * Initiate a queue background feedback to gmcc server. Feedback data is in JSon format.
	 * The result of the feedback is available back in the "feedbackResponse" JS function.
	 * 
	 * @param jsonFeedback the feedback data in JSon format
	 * @param feedbackId the feedback id
	 */
	@JavascriptInterface
	void gmccQueueFeedbackRequest(String jsonFeedback, String feedbackId);

	/**
	 * Initiate the buying action. The result of the transaction is available back in the
	 * 'buyActionResponse' JS function
	 * @param offerEncryptedReference encrypted offer reference from gmcc server.
	 */
	@JavascriptInterface
	void gmccPerformBuyAction(String offerEncryptedReference);

	/**
	 * Checks if the passed string matches a valid package already installed on
	 * the device by calling 'isApplicationInstalled' JS function.
	 * 
	 * @param packageName
	 *            string that contains the package name to check.
	 */
	@JavascriptInterface
	void checkApplicationInstalled(String packageName);

	/**
	 * Check if internet (any kind of connection) is available for current
	 * device by calling the JS function 'isInternetConnected'.
	 */
	@JavascriptInterface
	void checkInternetConnected();


	/**
	 * Check if mobile data connectivity is available for current device by calling 'isMobileDataConnected' JS function.
	 */
	@JavascriptInterface
	void checkMobileDataConnected();

	/**
	 * Check if the device is connected to the telephony network by calling 'isTelephonyConnected' JS function.
	 */
	@JavascriptInterface
	void checkTelephonyConnected();

	/**
	 * Check if the given Android Intent action can be used with the current device
	 * by calling 'isActionAbleToBeHandled' JS function.
	 * 
	 * @param action
	 *            String that contains the Intent action.
	 */
	@JavascriptInterface
	void checkActionAbleToBeHandled(String action);

	/**
	 * Open the specified application via its GMCC ApplicationID.
	 * 
	 * @param applicationId
	 *            String that contains the GMCC ApplicationID.
	 */
	@JavascriptInterface
	void appLaunchAppWithId(String applicationId);


	/**
	 * Open a Web Page from an HTML application offer. The URL is passed as
	 * String into the Javascript.
	 * 
	 * @param javascriptArgument
	 *            String that contains the Web URL to open in the browser.
	 */
	@JavascriptInterface
	void appLaunchWebUrl(String javascriptArgument);

	/**
	 * Starts the Android activity if the event triggered by the javascript is
	 * wired through an Android intent action only.
	 * 
	 * @param action
	 *            String that contains the Intent action.
	 */
	@JavascriptInterface
	void appStartActivityIntent(String action);


	/**
	 * Starts the Android activity if the event triggered by the javascript is
	 * wired through an Android intent (action + data).
	 * 
	 * @param action
	 *            String that contains the Intent action.
	 * @param data
	 *            String that contains the Intent data.
	 */
	@JavascriptInterface
	void appStartActivityIntent(String action, String data);

	/**
	 * Plays the default notification sound and vibrates.
	 */
	@JavascriptInterface
	void appPlayDefaultNotifSoundAndVibrate();

}
