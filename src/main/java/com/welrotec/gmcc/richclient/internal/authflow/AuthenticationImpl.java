/*
 * Runs a three-step enrolment against the auth server: fetch a realm certificate, obtain an
 * encrypted OAuth token, then commit that token. authenticate calls performAuthentication, which
 * stops at the first failing step and turns it into a RegistrationEvent result code. The event is
 * logged and posted through the handler to the caller's callback. fetchToken generates an AES
 * session key and sends it wrapped with the certificate. decryptAndStoreToken then uses the same
 * key to decrypt the token fields. So the certificate must be fetched before the token request,
 * and the key must stay intact until all three fields are decrypted.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import com.welrotec.gmcc.richclient.authentication.Authentication;
import com.welrotec.gmcc.richclient.authentication.AuthenticationCallback;
import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;
import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientFactory;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoException;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;
import com.welrotec.gmcc.richclient.internal.listener.AuthenticationEventListener;

import javax.crypto.spec.IvParameterSpec;

final class AuthenticationImpl implements Authentication {

	private static final String LOG_TAG = AuthenticationImpl.class.getSimpleName();

	/* Authentication Manager */
	private AuthenticationManager manager;
	/**
	 * Rebuilt by every initialize call; authenticate posts the result through it with arg1 set to
	 * the event code and obj set to the callback.
	 */
	private AuthenticationHandler handler;

	/* Authentication Data */
	private String certificate;
	/**
	 * Raw AES key created fresh for each token request; the server's response fields are decrypted
	 * with it and it is zeroized afterwards.
	 */
	private byte[] sessionKey;
	private OAuthToken token;

	/**
	 * Runs at the start of performAuthentication and isAuthentified, so manager and handler are
	 * always set before either method uses them.
	 */
	private void initialize() {
		this.manager = AuthenticationManager.getInstance();
		this.handler = new AuthenticationHandler();
	}

	/**
	 * Each of the three hex fields is turned into bytes, decrypted with AES-CBC and ISO 7816
	 * padding under the session key and an all-zero IV, re-encoded as hex, then read back as a
	 * string; any failure is wrapped in an AuthenticationException.
	 */
	private boolean decryptAndStoreToken(OAuthToken oauthToken) throws AuthenticationException {

		IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);

		OAuthToken decryptedToken = null;

		try {
			byte[] consumerKeyToDecrypt = AuthenticationUtils.hexToBytes(oauthToken.getConsumerKey());
			byte[] tokenSecretToDecrypt = AuthenticationUtils.hexToBytes(oauthToken.getTokenSecret());
			byte[] tokenToDecrypt = AuthenticationUtils.hexToBytes(oauthToken.getToken());

			String hexConsumerKey = AuthenticationUtils.bytesToHex(
					CryptoUtils.decryptAesCbcIso7816Padded(sessionKey, ivSpec.getIV(), consumerKeyToDecrypt), "");
			String consumerKey = AuthenticationUtils.hexToString(hexConsumerKey);

			String hexTokenSecret = AuthenticationUtils.bytesToHex(
					CryptoUtils.decryptAesCbcIso7816Padded(sessionKey, ivSpec.getIV(), tokenSecretToDecrypt), "");
			String tokenSecret = AuthenticationUtils.hexToString(hexTokenSecret);

			String hexToken = AuthenticationUtils.bytesToHex(
					CryptoUtils.decryptAesCbcIso7816Padded(sessionKey, ivSpec.getIV(), tokenToDecrypt), "");
			String token = AuthenticationUtils.hexToString(hexToken);
			// The key is wiped only after the third decryption because all three share it; wiping
			// it earlier would corrupt the later results.
			AuthenticationUtils.zeroize(sessionKey);
			// The constructor takes token, secret and consumer key in that order, which differs
			// from the decryption order above.
			decryptedToken = new OAuthToken(token, tokenSecret, consumerKey);
		} catch (Exception e) {
			throw new AuthenticationException("Access Token error : " + e.getMessage(), e);
		}

		this.token = decryptedToken;

		return true;
	}

	/**
	 * Each failure returns at once with a message built as the exception's simple class name, a
	 * colon and its message, for example "AuthenticationException:timeout", so later steps never
	 * run.
	 */
	private RegistrationEvent performAuthentication() {
		initialize();

		/* Fetch certificate */
		try {
			certificate = manager.fetchCertificate();
		} catch (AuthenticationException e) {
			String errorMsg = new StringBuilder().append(e.getClass().getSimpleName()).append(":")
					.append(e.getMessage()).toString();
			return new RegistrationEvent(AuthenticationResult.ENROL_INITIATE_FAILED, errorMsg);
		}

		/* Fetch access token */
		try {
			// A false result means the server answered with a non-2xx status.
			if (!fetchToken()) {
				return new RegistrationEvent(AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, "Unable to retrieve valid token from server");
			}
		} catch (AuthenticationException e) {
			String errorMsg = new StringBuilder().append(e.getClass().getSimpleName()).append(":")
					.append(e.getMessage()).toString();
			return new RegistrationEvent(AuthenticationResult.ENROL_ACCESS_TOKEN_FAILED, errorMsg);
		}

		/* Commit access token */
		try {
			// Commits the token that decryptAndStoreToken stored in the token field.
			if (!manager.commit(token)) {
				return new RegistrationEvent(AuthenticationResult.ENROL_COMMIT_FAILED, "enroll/commit HTTP status is not 200 OK");
			}
		} catch (AuthenticationException e) {
			String errorMsg = new StringBuilder().append(e.getClass().getSimpleName()).append(":")
					.append(e.getMessage()).toString();
			return new RegistrationEvent(AuthenticationResult.ENROL_COMMIT_FAILED, errorMsg);
		}

		// Notifies that the authentication is done
		AuthenticationEventListener listener = GMCCConnectorInternal.getInstance()
				.getAuthenticationEventListener();
		// The listener is optional and is notified only after a successful commit.
		if (listener != null) {
			listener.notifyAuthenticated();
		}

		return new RegistrationEvent(AuthenticationResult.AUTHENTICATION_SUCCESS, null);
	}

	/* All-zero IV used to decrypt the token fields */
	private static final byte[] zeroIv = new byte[16];

	/**
	 * Returns false only for a non-2xx status; every invalid-response case throws instead. The
	 * consumer key must be hex whose byte length is a multiple of 16, so 64 hex characters (32
	 * bytes) pass and 40 (20 bytes) fail.
	 */
	private boolean fetchToken() throws AuthenticationException {

		boolean tokenFetched = false;

		CommunicationClientFactory communicationClientFactory = CommunicationClientFactory
				.getInstance();
		Request request = null;
		try {
			/* Generate AES session key */
			sessionKey = CryptoUtils.generateAesKey().getEncoded();

			/* Encode request body */
			String transportKeyHex = CryptoUtils.encryptWithCertificate(certificate, sessionKey);
			// The project external id is passed as the realm, and the request body is empty.
			request = AuthenticationRequests.createAccessTokenRequest(manager.getAuthServerUrl(),
					manager.getProjectExternalId(), manager.getTmpConsumerId(),
					transportKeyHex, new byte[0]);
		} catch (CryptoException e) {
			throw new AuthenticationException("Unable to generate Key : " + e.getMessage(), e);
		}

		/* Execute Access Token request */
		CommunicationClient communicationClient = communicationClientFactory
				.createCommunicationClient(CommunicationClientType.HTTP);
		Response response = null;
		try {
			// Any status from 200 to 299 counts as success below, because the status is divided by
			// 100 and compared with 2.
			response = communicationClient.execute(request);
		} catch (CommunicationClientException e) {
			throw new AuthenticationException(e.getMessage(), e);
		}

		/* Handle Access Token response */
		if (response.getHttpStatus() / 100 == 2) {
			/* Before filling the storage context we first clear existing one */
			manager.clearCredentials();

			/* Read access token response */
			OAuthToken oauthToken = AuthenticationRequests
					.parseAccessToken(response.getBody());

			/* Verify server response */
			if (oauthToken == null
					|| oauthToken.getConsumerKey() == null
					|| !AuthenticationUtils.isHex(oauthToken.getConsumerKey())
					|| ((oauthToken.getConsumerKey().length() / 2) % 16) != 0)
				throw new AuthenticationException("Consumer Key is Invalid.");
			// Stored credentials are already cleared at this point, so a validation throw here
			// leaves none. The secret must be exactly 96 hex characters, which is 48 bytes, or
			// three AES blocks.
			if (oauthToken.getTokenSecret() == null
					|| !AuthenticationUtils.isHex(oauthToken.getTokenSecret())
					|| oauthToken.getTokenSecret().length() != 96) {
				throw new AuthenticationException("Secret Token is Invalid.");
			}
			// The token must be exactly 160 hex characters, which is 80 bytes, or five AES blocks.
			if (oauthToken.getToken() == null
					|| !AuthenticationUtils.isHex(oauthToken.getToken())
					|| oauthToken.getToken().length() != 160) {
				throw new AuthenticationException("Token is Invalid.");
			}

			/* Decrypt Oauth credentials */
			tokenFetched = decryptAndStoreToken(oauthToken);
		}

		return tokenFetched;
	}

	/**
	 * The whole flow runs on the calling thread; only the callback delivery goes through the
	 * handler, as message what 0.
	 */
	@Override
	public final void authenticate(AuthenticationCallback callback) {

		RegistrationEvent event = performAuthentication();
		AuthenticationManager.logRegistrationEvent(event);

		// Notifies the callback
		handler.obtainMessage(0, event.getCode(), 0, callback).sendToTarget();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isAuthentified() {
		// Reports only whether the manager holds stored credentials; no server call is made.
		initialize();
		return manager.hasCredentials();
	}
}
