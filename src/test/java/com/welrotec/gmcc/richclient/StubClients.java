package com.welrotec.gmcc.richclient;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientBuilder;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.client.ClientProvider;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.storage.CredentialsStore;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Lets a test begin behind the offer library's certificate check: through the library's own
 * ClientProvider hook, its HTTP and HTTPS calls go out over plain URL connections that trust what
 * the test JVM trusts (the stand-in server's certificate, -Djavax.net.ssl.trustStore) instead of
 * the library's expired embedded CA. Call {@link #remove()} after the test.
 * {@link #registered()} also gives the device credentials, as a finished enrolment leaves them.
 */
public final class StubClients implements CommunicationClientBuilder, CommunicationClient {

	private StubClients() {
	}

	public static void install() {
		ClientProvider.getInstance().setCustomBuilder(new StubClients());
	}

	/** Installs the clients and stores credentials for the configured project, unless some are stored. */
	public static void registered() throws Exception {
		install();
		CredentialsStore store = new CredentialsStore(AndroidContextResolver.getContext());
		String project = AppConfig.getInstance().getValue(ConfigKey.project_external_id);
		if (store.getCredentials(project) == null) {
			store.saveCredentials(new Credentials(project, "stubconsumerkey", "stubtoken", "stubtokensecret"));
		}
	}

	public static void remove() {
		ClientProvider.getInstance().resetCustomBuilder();
	}

	@Override
	public CommunicationClient buildCommunicationClient() {
		return this;
	}

	@Override
	public CommunicationClient buildCommunicationClient(CommunicationClientType type) {
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Response execute(com.welrotec.gmcc.richclient.communication.Request request) throws CommunicationClientException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod(request.getMethod());
			if (request.getHeaders() != null) {
				for (Map.Entry<String, String> header : ((Map<String, String>) request.getHeaders()).entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] body = request.getBody();
			if (body != null && body.length > 0 && !"GET".equals(request.getMethod())) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body);
				}
			}
			int code = con.getResponseCode();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			try (InputStream in = code / 100 == 2 ? con.getInputStream() : con.getErrorStream()) {
				if (in != null) {
					in.transferTo(read);
				}
			}
			return new Response(code, con.getResponseMessage(), con.getHeaderFields(), read.toByteArray());
		} catch (IOException e) {
			throw new CommunicationClientException(e.getMessage(), e);
		}
	}
}
