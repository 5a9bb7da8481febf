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
	private final String secret;

	/**
	 * The OAuth token.
	 */
	private final String keyA;

	/**
	 * The OAuth token secret.
	 */
	private final String keyB;

	/**
	 * @param alias the project external id the credentials belong to
	 * @param consumerKey the OAuth consumer key
	 * @param token the OAuth token
	 * @param tokenSecret the OAuth token secret
	 */
	public Credentials(String alias, String consumerKey, String token, String tokenSecret) {
		this.alias = alias;
		this.secret = consumerKey;
		this.keyA = token;
		this.keyB = tokenSecret;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * @return the OAuth consumer key
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @return the OAuth token
	 */
	public String getKeyA() {
		return keyA;
	}

	/**
	 * @return the OAuth token secret
	 */
	public String getKeyB() {
		return keyB;
	}
}
