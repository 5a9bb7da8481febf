/*
 * Keeps one shared instance that reads the authentication server URLs and the project external id
 * from the app configuration when the class loads, and fails if any of them is missing.
 * fetchCertificate runs the initiate step over plain HTTP and returns the server certificate only
 * after its hostname and chain pass the crypto checks. commit sends an OAuth token over HTTPS and
 * stores it as the project's credentials on a 2xx reply, and clears the stored credentials on any
 * failure. Credentials are read, checked and cleared by project external id, and registration
 * events go to the connector's logging listener.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;
import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientFactory;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;
import com.welrotec.gmcc.richclient.internal.callback.CallbackListener;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoException;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs the authentication exchanges with the server and manages the stored credentials.
 */
public final class AuthenticationManager {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = AuthenticationManager.class.getSimpleName();

    /**
     * Built eagerly, so configuration is read during class initialization. A RuntimeException from
     * loadConfiguration then surfaces as an ExceptionInInitializerError, and the class cannot be
     * used.
     */
    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    /**
     * Set only by loadConfiguration. Once the constructor returns, the three mandatory fields are
     * non-null and non-empty, while tmpConsumerId may stay null.
     */
    private String authServerUrl = null;
    private String authHttpsServerUrl = null;
    private String projectExternalId = null;
    private String tmpConsumerId = null;

    /**
     * Constructor.
     */
    private AuthenticationManager() {
        loadConfiguration();
    }

    /**
     * Picks the request and the client type for the step. Initiate goes over HTTP to
     * authServerUrl, commit goes over HTTPS to authHttpsServerUrl, and the revocation list request
     * is built without either URL. Transport errors are rethrown as AuthenticationException with
     * the cause kept.
     */
    private Response executeRequest(final AuthenticationStep step, final OAuthToken oauthToken) throws AuthenticationException {
        final CommunicationClientFactory factory = CommunicationClientFactory.getInstance();
        Response response = null;
        CommunicationClient client = null;

        Request request = null;
        switch (step) {
            case initiate:
                final byte[] mobileId = new byte[0];
                request = AuthenticationRequests.createInitiateRequest(authServerUrl, projectExternalId, mobileId);
                client = factory.createCommunicationClient(CommunicationClientType.HTTP);
                break;
            case certificateRevocationList:
                request = AuthenticationRequests.createRevocationListRequest(new byte[0]);
                client = factory.createCommunicationClient(CommunicationClientType.HTTPS);
                break;
            case commit:
                request = AuthenticationRequests.createCommitRequest(oauthToken, authHttpsServerUrl, projectExternalId, new byte[0]);
                client = factory.createCommunicationClient(CommunicationClientType.HTTPS);
                break;
        }

        // The client stays null if the step matches no case or the factory returns null, so this
        // fails before any request is sent.
        if (null == client) {
            throw new AuthenticationException("Null communication client");
        }

        try {
            response = client.execute(request);
        } catch (CommunicationClientException e) {
            e.printStackTrace();
            throw new AuthenticationException(e.getMessage(), e);
        }
        return response;
    }

    public static synchronized AuthenticationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Log the registration attempt.
     *
     * @param event The registration event to be logged.
     */
    static void logRegistrationEvent(RegistrationEvent event) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // trailing Z is a literal, which is correct only because the zone is forced to UTC below.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String currentDate = sdf.format(Calendar.getInstance().getTime());

        // Code 1 marks a completed registration and only triggers onStarted, which the listener
        // reports as a success. Every other code
        // reaches onResult with its message and timestamp. A missing listener means nothing is
        // reported.
        if (event.getCode() == AuthenticationResult.AUTHENTICATION_SUCCESS) {
            final CallbackListener listener = GMCCConnectorInternal.getInstance().getRegistrationLoggingSpiImpl();
            if (null != listener) {
                listener.onStarted();
            }
        } else {
            // The numeric code is turned into text, so code 42 becomes "42" in the log entry.
            final RegistrationLog log = new RegistrationLog(String.valueOf(event.getCode()), event.getMessage(), currentDate);
            final CallbackListener listener = GMCCConnectorInternal.getInstance().getRegistrationLoggingSpiImpl();
            if (null != listener) {
                listener.onResult(log);
            }
        }
    }

    // saves the token as the project's credentials
    private synchronized void storeToken(OAuthToken token) throws AuthenticationException {
        AuthenticationRequests.storeCredentials(projectExternalId, token);
    }

    /**
     * Returns true only when the server accepts the token with a 2xx status. On a transport
     * failure or a rejection the stored credentials are cleared first, and a transport failure is
     * still rethrown after that.
     */
    final boolean commit(OAuthToken oauthToken) throws AuthenticationException {
        boolean result;

        Response response;

        try {
            response = executeRequest(AuthenticationStep.commit, oauthToken);
        }
        catch (AuthenticationException e) {
            // commit failed, drop the stored credentials
            AuthenticationRequests.clearStoredCredentials(projectExternalId);
            throw e;
        }
        // Integer division keeps only the status class: 204 / 100 is 2 and is accepted, while 302
        // / 100 is 3 and 199 / 100 is 1, so both are rejected. A null response also counts as
        // rejected.
        if (null != response && response.getHttpStatus() / 100 == 2) {
            // return result is 2xx => token is valid!
            storeToken(oauthToken);
            result = true;
        }
        else {
            // commit rejected, drop the stored credentials
            AuthenticationRequests.clearStoredCredentials(projectExternalId);
            result = false;
        }
        return result;
    }

    /**
     * Goes through loadCredentials, so an unreadable entry is cleared as a side effect and
     * reported as false.
     */
    public final boolean hasCredentials() {
        return null != loadCredentials();
    }

    /**
     * Returns null both when nothing is stored and when reading fails.
     */
    public final synchronized Credentials loadCredentials() {
        Credentials credentials = null;
        try {
            credentials = AuthenticationRequests.getStoredCredentials(projectExternalId);
        }
        catch (AuthenticationException e) {
            // stored credentials could not be read, drop them
            AuthenticationRequests.clearStoredCredentials(projectExternalId);
        }
        return credentials;
    }

    public final void clearCredentials() {
        AuthenticationRequests.clearStoredCredentials(projectExternalId);
    }

    /**
     * Reads the keys in order and throws on the first mandatory one that is missing or empty.
     * Fields set before the failing key keep their new values.
     */
    final void loadConfiguration() {
        AppConfig appConfig = AppConfig.getInstance();
        String value = appConfig.getValue(ConfigKey.authent_server_url);
        if (null != value && value.length() != 0) {
            authServerUrl = value;
        } else {
            throw new RuntimeException("Mandatory configuration missing from configuration file: " + ConfigKey.authent_server_url.name());
        }
        value = appConfig.getValue(ConfigKey.authent_https_server_url);
        if (null != value && value.length() != 0) {
            authHttpsServerUrl = value;
        } else {
            throw new RuntimeException("Mandatory configuration missing from configuration file: " + ConfigKey.authent_https_server_url.name());
        }
        value = appConfig.getValue(ConfigKey.project_external_id);
        if (null != value && value.length() != 0) {
            // The id must also pass the alphanumeric check; otherwise configuration fails just as
            // if the id were missing.
            if (AuthenticationUtils.isAlphanumeric(value)) {
                projectExternalId = value;
            } else {
                throw new RuntimeException("Mandatory configuration " + ConfigKey.project_external_id.name() + " has invalid characters");
            }
        } else {
            throw new RuntimeException("Mandatory configuration missing from configuration file: " + ConfigKey.project_external_id.name());
        }
        // parseBoolean gives false for null and for any value other than true in any letter case,
        // so the temporary consumer id is read only when the flag is explicitly true.
        boolean msisdnHeader = Boolean.parseBoolean(appConfig.getValue(ConfigKey.msisdn_header));
        if (msisdnHeader) {
            value = appConfig.getValue(ConfigKey.tmp_consumer_id);
            if (null != value && value.length() != 0) {
                // An empty value is ignored, and the field keeps whatever it held before.
                tmpConsumerId = value;
            }
        }
    }

    /**
     * @return The auth server url.
     */
    final String getAuthServerUrl() {
        return authServerUrl;
    }

    /**
     * @return The project external id.
     */
    final String getProjectExternalId() {
        return projectExternalId;
    }

    /**
     * @return The temporary consumer ID.
     */
    final String getTmpConsumerId() {
        return tmpConsumerId;
    }

    /**
     * @return The server certificate.
     */
    final String fetchCertificate() throws AuthenticationException {
        // The certificate comes back through the plain HTTP client and is returned only after both
        // checks below pass.
        final Response response = executeRequest(AuthenticationStep.initiate, null);
        String result = null;
        if (response.getHttpStatus() / 100 == 2) {
            // 2xx => ok
            result = AuthenticationRequests.parseInitiateResponse(response.getBody());

            try {
                // check if host is matching
                URI serverUri;
                try {
                    // Only the host part of authServerUrl is compared against the certificate; the
                    // scheme, port and path play no role.
                    serverUri = new URI(authServerUrl);
                }
                catch (URISyntaxException e) {
                    // The CryptoException handler below does not catch this
                    // AuthenticationException, so it propagates unchanged.
                    throw new AuthenticationException("Unable to parse server URL", e);
                }

                final String hostname = serverUri.getHost();
                // The hostname is checked before the chain, so a mismatch is reported even when
                // the chain is also bad. Either failure means no certificate is returned.
                if (!CryptoUtils.isCertificateValidForHost(hostname, result)) {
                    throw new AuthenticationException("Hostname in certificate didn't match");
                }
                // check if certificate is not corrupted
                if (!CryptoUtils.verifyCertificateChain(result)) {
                    throw new AuthenticationException("Certificate check failed");
                }
            } catch (CryptoException e) {
                throw new AuthenticationException(e.getMessage(), e);
            }
        } else {
            // error occured
            throw new AuthenticationException(new StringBuilder().append(response.getHttpStatus()).append(": ").append(response.getHttpMessage()).toString());
        }
        return result;
    }
}
