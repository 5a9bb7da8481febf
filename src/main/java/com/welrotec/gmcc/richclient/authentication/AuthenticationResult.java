package com.welrotec.gmcc.richclient.authentication;

/**
 * Result of an authentication.
 */
public final class AuthenticationResult {

	/** Authentication successful. */
	public static final int AUTHENTICATION_SUCCESS = 1;

	/**
	 * Code 1 is the only success code. Code 0 is a generic failure, and 2 to 7 are specific
	 * failures.
	 */
	public static final String AUTHENTICATION_SUCCESS_MESSAGE = "Authentication succeed";

	/** Authentication failed. */
	public static final int AUTHENTICATION_FAILED = 0;

	public static final String AUTHENTICATION_FAILED_MESSAGE = "Authentication failed";

	/** The certificate received from the server is not valid. */
	public static final int RECEIVED_CERTIFICATE_NOT_VALID = 2;

	/**
	 * This message belongs to RECEIVED_CERTIFICATE_NOT_VALID (code 2).
	 */
	public static final String RECEIVED_CERTIFICATE_REVOCATED_MESSAGE = "Received certificate not valid";

	/** Failed to configure the authentication. */
	public static final int AUTHENTICATE_CONFIGURE_FAILED = 3;

	public static final String AUTHENTICATE_CONFIGURE_FAILED_MESSAGE = "Failed to configured";

	/** Failed to get the revocation list. */
	public static final int AUTHENTICATE_GET_CRL_FAILED = 4;

	public static final String AUTHENTICATE_GET_CRL_FAILED_MESSAGE = "Failed to retrieve revocation list";

	/** Failed to enroll/initiate request */
	public static final int ENROL_INITIATE_FAILED = 5;

	public static final String ENROL_INITIATE_FAILED_MESSAGE = "enroll/initiate failed";

	/** Failed to enroll/access token request */
	public static final int ENROL_ACCESS_TOKEN_FAILED = 6;

	public static final String ENROL_ACCESS_TOKEN_FAILED_MESSAGE = "enroll/access_token failed";

	/** Failed to enroll/commit request */
	public static final int ENROL_COMMIT_FAILED = 7;

	public static final String ENROL_COMMIT_FAILED_MESSAGE = "enroll/commit failed";

	private int code;

	private String message;

	/**
	 * Codes outside 0 to 7 leave the message null, and getMessage then returns null.
	 */
	public AuthenticationResult(final int code) {
		this.code = code;
		switch (code) {
			case AUTHENTICATION_SUCCESS:
				this.message = AUTHENTICATION_SUCCESS_MESSAGE;
				break;
			case AUTHENTICATION_FAILED:
				this.message = AUTHENTICATION_FAILED_MESSAGE;
				break;
			case RECEIVED_CERTIFICATE_NOT_VALID:
				this.message = RECEIVED_CERTIFICATE_REVOCATED_MESSAGE;
				break;
			case AUTHENTICATE_CONFIGURE_FAILED:
				this.message = AUTHENTICATE_CONFIGURE_FAILED_MESSAGE;
				break;
			case AUTHENTICATE_GET_CRL_FAILED:
				this.message = AUTHENTICATE_GET_CRL_FAILED_MESSAGE;
				break;
			case ENROL_INITIATE_FAILED:
				this.message = ENROL_INITIATE_FAILED_MESSAGE;
				break;
			case ENROL_ACCESS_TOKEN_FAILED:
				this.message = ENROL_ACCESS_TOKEN_FAILED_MESSAGE;
				break;
			case ENROL_COMMIT_FAILED:
				this.message = ENROL_COMMIT_FAILED_MESSAGE;
				break;
			default:
				break;
		}
	}

	/**
	 * The message is stored as given, even for known codes, so it may differ from the standard
	 * text or be null.
	 */
	public AuthenticationResult(final int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Returns the code of the authentication.
	 * 
	 * @return the code authentication code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the message of the authentication.
	 * 
	 * @return the message authentication message
	 */
	public String getMessage() {
		return message;
	}
}
