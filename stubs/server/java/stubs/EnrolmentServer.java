/*
 * Stand-in for the enrolment server of the offer library (host auth.example),
 * which registers a device in three steps:
 *   POST /enroll/initiate      (http)  Authorization: OAuth realm="<project>"
 *        -> {"dauth_realm_certificate": "<hex DER of the realm certificate>"}: the certificate of
 *           this server (stubs/server/server.p12), whose RSA key protects the transport key;
 *   POST /enroll/access_token  (http)  Authorization: OAuth realm="<project>",dauth_transport_key="<hex>"
 *        -> {"oauth_consumer_key", "oauth_token", "oauth_token_secret"}: credentials made from the
 *           realm, the Version header and the transport key, each AES-128-CBC encrypted (zero IV,
 *           ISO 7816-4 padding) under the AES key that the RSA-encrypted transport key carries,
 *           hex encoded (the token in 160 digits, the secret in 96);
 *   POST /enroll/commit        (https) Authorization: OAuth realm=<project>,oauth_consumer_key=<key>,oauth_token=<token>
 *        -> 200 {} when that token was issued for that realm and consumer key, 401 otherwise.
 * Issued and committed credentials are kept for tests.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EnrolmentServer implements HttpHandler {

	private static final String PASSWORD = "stubserver";

	/** Realm and consumer key issued by access_token, by token. */
	private final Map<String, String[]> issued = new ConcurrentHashMap<>();
	/** Credentials accepted by commit: consumer key by token. */
	private final Map<String, String> committed = new ConcurrentHashMap<>();

	private final PrivateKey realmKey;
	private final X509Certificate realmCertificate;

	public EnrolmentServer() {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(StubServer.DATA.getParentFile(), "server.p12"))) {
				keys.load(in, PASSWORD.toCharArray());
			}
			String alias = keys.aliases().nextElement();
			realmKey = (PrivateKey) keys.getKey(alias, PASSWORD.toCharArray());
			realmCertificate = (X509Certificate) keys.getCertificate(alias);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("enrolment server: " + e, e);
		}
	}

	/** Whether a device committed this token with this consumer key. */
	public boolean isCommitted(String consumerKey, String token) {
		return consumerKey != null && consumerKey.equals(committed.get(token));
	}

	/** The number of devices that completed the enrolment. */
	public int committedCount() {
		return committed.size();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StubServer.body(exchange);
		Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
		String realm = oauth.get("realm");
		if (!"POST".equals(exchange.getRequestMethod())) {
			StubServer.send(exchange, 405, "text/plain", "POST only");
		} else if (!path.startsWith("/enroll/")) {
			StubServer.send(exchange, 404, "text/plain", "no such endpoint " + path);
		} else if (realm == null || !realm.matches("[A-Za-z0-9]+")) {
			StubServer.send(exchange, 401, "application/json", "{\"errorCode\":401,\"errorMessage\":\"missing realm\"}");
		} else if (path.equals("/enroll/initiate")) {
			try {
				StubServer.send(exchange, 200, "application/json",
						"{\"dauth_realm_certificate\":\"" + hex(realmCertificate.getEncoded()) + "\"}");
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		} else if (path.equals("/enroll/access_token")) {
			accessToken(exchange, realm, oauth.get("dauth_transport_key"));
		} else if (path.equals("/enroll/commit")) {
			String token = oauth.get("oauth_token");
			String consumerKey = oauth.get("oauth_consumer_key");
			String[] credentials = token == null ? null : issued.get(token);
			if (credentials != null && credentials[0].equals(realm) && credentials[1].equals(consumerKey)) {
				committed.put(token, consumerKey);
				StubServer.send(exchange, 200, "application/json", "{}");
			} else {
				StubServer.send(exchange, 401, "application/json", "{\"errorCode\":401,\"errorMessage\":\"unknown token\"}");
			}
		} else {
			StubServer.send(exchange, 404, "text/plain", "no such endpoint " + path);
		}
	}

	private void accessToken(HttpExchange exchange, String realm, String transportKey) throws IOException {
		byte[] sessionKey;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, realmKey);
			sessionKey = rsa.doFinal(unhex(transportKey));
		} catch (GeneralSecurityException | RuntimeException e) {
			StubServer.send(exchange, 400, "application/json", "{\"errorCode\":400,\"errorMessage\":\"bad transport key\"}");
			return;
		}
		if (sessionKey.length != 16) {
			StubServer.send(exchange, 400, "application/json", "{\"errorCode\":400,\"errorMessage\":\"bad session key\"}");
			return;
		}
		// The credentials depend on the project, the app (the hashed appid of the Version header)
		// and the transport key, so each enrolment gets its own.
		String version = String.valueOf(exchange.getRequestHeaders().getFirst("Version"));
		String consumerKey = sha256(realm + "|" + version).substring(0, 32);
		String token = sha256("token|" + realm + "|" + transportKey);
		String tokenSecret = sha256("secret|" + token).substring(0, 32);
		issued.put(token, new String[] {realm, consumerKey});
		StubServer.send(exchange, 200, "application/json", "{\"oauth_consumer_key\":\"" + encrypt(sessionKey, consumerKey)
				+ "\",\"oauth_token\":\"" + encrypt(sessionKey, token)
				+ "\",\"oauth_token_secret\":\"" + encrypt(sessionKey, tokenSecret) + "\"}");
	}

	/** AES-128-CBC with a zero IV and ISO 7816-4 padding (0x80 then zeros), hex encoded. */
	private static String encrypt(byte[] key, String text) {
		byte[] plain = text.getBytes(StandardCharsets.US_ASCII);
		byte[] padded = Arrays.copyOf(plain, (plain.length / 16 + 1) * 16);
		padded[plain.length] = (byte) 0x80;
		try {
			Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return hex(aes.doFinal(padded));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parameters of an "OAuth a="x",b=y" header, with or without quotes. */
	private static Map<String, String> oauth(String header) {
		Map<String, String> params = new LinkedHashMap<>();
		if (header == null || !header.startsWith("OAuth ")) {
			return params;
		}
		for (String pair : header.substring(6).split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				params.put(pair.substring(0, eq).trim(), value);
			}
		}
		return params;
	}

	private static String sha256(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
