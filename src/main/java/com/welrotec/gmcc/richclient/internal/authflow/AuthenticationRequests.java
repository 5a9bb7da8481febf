/*
 * Builds the POST requests for the enrol initiate, access-token and commit endpoints and the
 * revocation-list request, and parses the JSON answers from the first two endpoints. Every
 * endpoint builder rejects a null server URL, appends its path and sends JSON content headers with
 * Content-Length 0. The commit request also carries a Version header built from configuration
 * values and an ID header built from stored credentials and seeding state. The access-token
 * request carries a SHA-256 hash of the app id instead. The credential helpers open a new
 * CredentialsStore for the project external id on each call and are synchronized on the class, so
 * their store accesses do not overlap.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import android.text.TextUtils;

import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoException;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;
import com.welrotec.gmcc.richclient.internal.storage.CredentialsStore;
import com.welrotec.gmcc.richclient.internal.storage.CredentialsStoreException;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthenticationRequests {

	private static final String LOG_TAG = AuthenticationRequests.class.getSimpleName();

	/**
	 * Each non-empty configuration value is appended as key="value", followed by a comma, so with
	 * only app and sdk set the Version header becomes app="a",sdk="s".
	 */
	static Request createCommitRequest(OAuthToken oauthToken, String authServerUrl, String realm, byte[] body) throws AuthenticationException {

		if (authServerUrl == null) {
			throw new AuthenticationException("Request paremeter are missing");
		}

		String url = authServerUrl + "/enroll/commit";

		Map<String, String> headerMap = new HashMap<String, String>();

		// The realm and the token values are inserted without quotes here, while the other
		// requests quote the realm.
		String authorizationHeaderValue = "OAuth realm=" + realm + ",oauth_consumer_key="
				+ oauthToken.getConsumerKey() + ",oauth_token=" + oauthToken.getToken();
		headerMap.put("Authorization", authorizationHeaderValue);
		headerMap.put("Accept", "application/json");

		headerMap.put("Content-Type", "application/json");
		headerMap.put("Content-Length", "0");

		AppConfig config = AppConfig.getInstance();
		StringBuilder versionValueBuilder = new StringBuilder();

		// Adds 'app' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.app))) {
			versionValueBuilder.append(ConfigKey.app.toString()).append("=\"")
					.append(config.getValue(ConfigKey.app)).append("\",");
		}

		// Adds 'appid' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.appid))) {
			versionValueBuilder.append(ConfigKey.appid.toString()).append("=\"")
					.append(config.getValue(ConfigKey.appid)).append("\",");
		}

		// Adds 'imei' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.imei))) {
			versionValueBuilder.append(ConfigKey.imei.toString()).append("=\"")
					.append(config.getValue(ConfigKey.imei)).append("\",");
		}

		// Adds 'sdk' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.sdk))) {
			versionValueBuilder.append(ConfigKey.sdk.toString()).append("=\"")
					.append(config.getValue(ConfigKey.sdk)).append("\",");
		}

		// Adds 'sys' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.sys))) {
			versionValueBuilder.append(ConfigKey.sys.toString()).append("=\"")
					.append(config.getValue(ConfigKey.sys)).append("\",");
		}

		// Adds 'os' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.os))) {
			versionValueBuilder.append(ConfigKey.os.toString()).append("=\"")
					.append(config.getValue(ConfigKey.os)).append("\",");
		}

		// Adds 'brand' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.brand))) {
			versionValueBuilder.append(ConfigKey.brand.toString()).append("=\"")
					.append(config.getValue(ConfigKey.brand)).append("\",");
		}

		// Adds 'model' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.model))) {
			versionValueBuilder.append(ConfigKey.model.toString()).append("=\"")
					.append(config.getValue(ConfigKey.model)).append("\",");
		}

		// Adds 'imsi' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.imsi))) {
			versionValueBuilder.append(ConfigKey.imsi.toString()).append("=\"")
					.append(config.getValue(ConfigKey.imsi)).append("\",");
		}

		// Adds 'mno' key to the Version header value
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.mno))) {
			versionValueBuilder.append(ConfigKey.mno.toString()).append("=\"")
					.append(config.getValue(ConfigKey.mno)).append("\",");
		}

		// Removes the last ','
		versionValueBuilder.setLength(versionValueBuilder.length() - 1);
		// The comma left after the last appended entry has just been removed.
		headerMap.put("Version", versionValueBuilder.toString());

		// Webview-Agent
		String webAgent = null;
		// Webview-Agent is sent only when the configured value is non-empty.
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.webview))) {
			webAgent = config.getValue(ConfigKey.webview);
		}
		if (webAgent != null) {
			headerMap.put("Webview-Agent", webAgent);
		}

		// builds the 'ID' header
		StringBuilder idHeaderValueBuilder = new StringBuilder();
		// The consumer key comes from the credentials held by the AuthenticationManager singleton,
		// not from the oauthToken argument.
		Credentials storedCredentials = AuthenticationManager.getInstance().loadCredentials();

		if (storedCredentials != null && !TextUtils.isEmpty(storedCredentials.getConsumerKey())) {
			idHeaderValueBuilder.append("oauth_consumer_key").append("=\"")
					.append(storedCredentials.getConsumerKey()).append("\",");
		}

		SeedingState seedingState = SeedingManager.getInstance().loadState();

		if (seedingState != null && !TextUtils.isEmpty(seedingState.getDormantId())) {
			idHeaderValueBuilder.append("dormant_id").append("=\"").append(seedingState.getDormantId())
					.append("\",");
		}

		String idHeaderValue = null;
		// Any appended entry is longer than one character, so this test means at least one entry
		// exists; the trailing comma is then cut, giving, for example,
		// oauth_consumer_key="k",dormant_id="d".
		if (idHeaderValueBuilder.length() > 1) {
			idHeaderValueBuilder.setLength(idHeaderValueBuilder.length() - 1);
			idHeaderValue = idHeaderValueBuilder.toString();
		}

		if (idHeaderValue != null) {
			headerMap.put("ID", idHeaderValue);
		}

		return new Request(url, "POST", headerMap, body);
	}

	/**
	 * The Authorization header takes the form OAuth realm="R",dauth_transport_key="HEX", where HEX
	 * is the certificate-encrypted session key supplied by the caller.
	 */
	static Request createAccessTokenRequest(String authServerUrl, String realm, String tmpConsumerId,
			String encryptedKey, byte[] body) throws AuthenticationException {

		if (authServerUrl == null) {
			throw new AuthenticationException("Request paremeter are missing");
		}

		String url = authServerUrl + "/enroll/access_token";

		Map<String, String> headerMap = new HashMap<String, String>();

		String authorizationHeaderValue = "OAuth realm=\"" + realm + "\"" + ",dauth_transport_key=\""
				+ encryptedKey + "\"";

		// The header is added only when the configured value parses as "true", ignoring case; a
		// missing or other value counts as false.
		if (Boolean.parseBoolean(AppConfig.getInstance().getValue(ConfigKey.msisdn_header))) {
			headerMap.put("gmcc-consumer-id", tmpConsumerId);
		}
		headerMap.put("Accept", "application/json");

		headerMap.put("Authorization", authorizationHeaderValue);

		// Throws when no app id is configured, so no access-token request is built without one.
		String versionHeaderValue = buildAppIdVersion();
		headerMap.put("Version", versionHeaderValue);
		headerMap.put("Content-Type", "application/json");
		headerMap.put("Content-Length", "0");

		return new Request(url, "POST", headerMap, body);
	}

	/**
	 * This request carries only the realm in Authorization, with none of the Version or ID
	 * headers.
	 */
	static Request createInitiateRequest(String authServerUrl, String realm, byte[] body)
			throws AuthenticationException {
		if (authServerUrl == null) {
			throw new AuthenticationException("Request paremeter are missing");
		}
		String url = authServerUrl + "/enroll/initiate";
		Map<String, String> headerMap = new HashMap<String, String>();
		String authorizationHeaderValue = "OAuth realm=\"" + realm + "\"";

		headerMap.put("Accept", "application/json");
		headerMap.put("Authorization", authorizationHeaderValue);

		headerMap.put("Content-Type", "application/json");
		headerMap.put("Content-Length", "0");

		return new Request(url, "POST", headerMap, body);
	}

	/**
	 * Store failures are rethrown as AuthenticationException, and a missing entry comes back as
	 * whatever the store returns.
	 */
	static synchronized Credentials getStoredCredentials(String projectExternalId) throws AuthenticationException {
		CredentialsStore credentialsDB = new CredentialsStore(AndroidContextResolver.getContext());
		Credentials credentials = null;

		try {
			credentials = credentialsDB.getCredentials(projectExternalId);
		} catch (CredentialsStoreException sse) {
			throw new AuthenticationException(sse.getMessage(), sse);
		}
		return credentials;
	}

	/**
	 * Hashes the UTF-8 bytes of the app id with SHA-256 and writes them as 64 lowercase hex
	 * characters, giving the key name, an equals sign and the quoted hash, with no trailing comma.
	 */
	private static String buildAppIdVersion() throws AuthenticationException {

		AppConfig config = AppConfig.getInstance();
		if (TextUtils.isEmpty(config.getValue(ConfigKey.appid))) {
			throw new AuthenticationException("Unable to get app id");
		}

		String appId = config.getValue(ConfigKey.appid);

		try {
			byte[] hashAppId = CryptoUtils.sha256(appId.getBytes("UTF-8"));
			StringBuilder versionValueBuilder = new StringBuilder();

			if (!TextUtils.isEmpty(config.getValue(ConfigKey.appid))) {
				versionValueBuilder.append(ConfigKey.appid.toString()).append("=\"")
						.append(AuthenticationUtils.bytesToHex(hashAppId, "").toLowerCase()).append("\"");
			}
			return versionValueBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			throw new AuthenticationException("Unable to hash app id");
		} catch (CryptoException e) {
			throw new AuthenticationException("Unable to hash app id");
		}
	}

	/**
	 * The body is decoded with the platform default charset. An empty body or "{}" yields null,
	 * and a body lacking dauth_realm_certificate throws.
	 */
	static String parseInitiateResponse(byte[] bodyBytes) throws AuthenticationException {

		if (bodyBytes == null) {
			throw new AuthenticationException("Initiate Response Parsing error : empty body");
		}

		String body = new String(bodyBytes);
		String certificate = null;

		// return the certificate
		if (!body.equals("{}") && !body.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				certificate = jsonObject.getString("dauth_realm_certificate");
			} catch (JSONException e) {
				throw new AuthenticationException("Initiate Response Parsing error", e);
			}
		}

		return certificate;
	}

	/**
	 * An existing entry is deleted by the new credentials' alias before saving, so the store holds
	 * one record for the project rather than two.
	 */
	static synchronized void storeCredentials(String projectExternalId, OAuthToken token)
			throws AuthenticationException {
		Credentials credentials = null;
		CredentialsStore credentialsDB = new CredentialsStore(AndroidContextResolver.getContext());

		credentials = new Credentials(projectExternalId, token.getConsumerKey(), token.getToken(),
				token.getTokenSecret());

		try {
			if (credentialsDB.getCredentials(projectExternalId) != null) {

				credentialsDB.deleteCredentials(credentials.getAlias());
				credentialsDB.saveCredentials(credentials);
			} else {
				credentialsDB.saveCredentials(credentials);
			}
		} catch (CredentialsStoreException sse) {
			throw new AuthenticationException(sse.getMessage(), sse);
		}
	}

	/**
	 * Gson fills the OAuthToken fields from the JSON. An empty body or "{}" gives null, which
	 * fetchToken rejects as an invalid consumer key.
	 */
	static OAuthToken parseAccessToken(byte[] bodyBytes) throws AuthenticationException {
		OAuthToken oauthToken = null;

		if (bodyBytes == null) {
			throw new AuthenticationException("Access Token Response Parsing error : empty body");
		}
		String body = new String(bodyBytes);

		if (!body.equals("{}") && !body.equals("")) {
			try {
				oauthToken = new Gson().fromJson(body, OAuthToken.class);
			} catch (JsonSyntaxException e) {
				throw new AuthenticationException("Access Token Response Parsing error", e);
			}
		}
		return oauthToken;
	}

	/**
	 * Unlike the other store helpers, this one wraps no store exception.
	 */
	static synchronized void clearStoredCredentials(String projectExternalId) {

		CredentialsStore credentialsDB = new CredentialsStore(AndroidContextResolver.getContext());
		credentialsDB.deleteCredentials(projectExternalId);

	}

	/**
	 * Create the request for CRL endpoint.
	 * 
	 * @param body
	 *            The request body data.
	 * @return The request.
	 */
	static Request createRevocationListRequest(byte[] body) {

		// The URL is fixed rather than built from the auth server URL, and no Authorization or
		// Version header is sent.
		String url = "https://crl.example/pki/RootCA.crl";

		Map<String, String> headerMap = new HashMap<String, String>();

		headerMap.put("Content-Type", "application/json");
		headerMap.put("Content-Length", "0");

		return new Request(url, "POST", headerMap, body);
	}
}
