/*
 * Holds the token, its secret and the consumer key exchanged with the server. The SerializedName
 * annotations bind the fields to the oauth_token, oauth_token_secret and oauth_consumer_key JSON
 * names when Gson reads or writes the object. The empty constructor gives Gson an instance to
 * fill.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token, consumer key and secret exchanged with the authentication server.
 */
final class OAuthToken {
	
    @SerializedName("oauth_token")
	private String token;
	
	@SerializedName("oauth_token_secret")
	private String tokenSecret;
	
	@SerializedName("oauth_consumer_key")
	private String consumerKey;
	
	OAuthToken() {}
	
	OAuthToken(final String token, final String tokenSecret, final String consumerKey) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.consumerKey = consumerKey;
	}
	
	final String getToken() {
		return token;
	}
	
	final String getTokenSecret() {
		return tokenSecret;
	}
	
	final String getConsumerKey() {
		return consumerKey;
	}	
}
