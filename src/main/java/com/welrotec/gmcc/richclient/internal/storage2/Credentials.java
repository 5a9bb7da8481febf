package com.welrotec.gmcc.richclient.internal.storage2;

/**
 * OAuth credentials of a registered device, stored per project under its alias (the project
 * external id, also the OAuth realm).
 */
public final class Credentials {

	private final String alias;

	/**
	 * The OAuth consumer key.
	 */
	private final String consumerKey;

	/**
	 * The OAuth token.
	 */
	private final String token;

	/**
	 * The OAuth token secret.
	 */
	private final String tokenSecret;

	/**
	 * @param alias the project external id the credentials belong to
	 * @param consumerKey the OAuth consumer key
	 * @param token the OAuth token
	 * @param tokenSecret the OAuth token secret
	 */
	public Credentials(String alias, String consumerKey, String token, String tokenSecret) {
		this.alias = alias;
		this.consumerKey = consumerKey;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * @return the OAuth consumer key
	 */
	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * @return the OAuth token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the OAuth token secret
	 */
	public String getTokenSecret() {
		return tokenSecret;
	}
}
