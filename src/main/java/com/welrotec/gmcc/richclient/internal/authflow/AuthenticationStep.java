package com.welrotec.gmcc.richclient.internal.authflow;

/**
 * Steps of the exchange with the authentication server.
 */
enum AuthenticationStep {
	/**
	 * Each step selects its request type and transport in AuthenticationManager.executeRequest.
	 */
	initiate,
	certificateRevocationList,
	commit		
}
