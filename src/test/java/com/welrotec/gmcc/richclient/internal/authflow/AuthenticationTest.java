package com.welrotec.gmcc.richclient.internal.authflow;

import android.app.Application;
import android.content.Intent;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.services.BackgroundRegistrationService;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import stubs.EnrolmentServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device registration over HTTP as the app starts it: BackgroundRegistrationService asks
 * GmccTemplate.authenticate, whose command runs the library's enrolment against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	// SmsRegistrationTest's shadows: one sandbox, whose SmsManager keeps the shadow it was made with.
	@Config(shadows = { StandInRealm.class, SmsRegistrationTest.SentSms.class },
			instrumentedPackages = "com.welrotec.gmcc.richclient.internal.crypto")
	public void behindTheCheckEnrolmentStoresTheCredentials() {
		StubClients.install();
		EnrolmentServer enrolment = StubServer.start().handler("auth.example");
		runRegistration();

		assertEquals("Device registration: SUCCEEDED", lastLog());
		assertTrue(GmccTemplate.isAuthenticated());
		Credentials stored = AuthenticationManager.getInstance().loadCredentials();
		assertTrue(enrolment.isCommitted(stored.getConsumerKey(), stored.getToken()));
		assertEquals(1, started(GMCCReceiverService.ACTION_GMCC_LOG_REG_SUCCESS).size());
		// The AUTHENTICATED broadcast reaches the library's service through its receiver.
		Await.until("the announcement", () -> !started(AuthenticationFactory.ACTION_AUTHENTICATION_COMPLETED).isEmpty());

		// At the next start, the registered device is not enrolled again.
		int committed = enrolment.committedCount();
		Robolectric.buildService(BackgroundRegistrationService.class).create().startCommand(0, 1);
		assertEquals(committed, enrolment.committedCount());
		assertTrue(GmccTemplate.isAuthenticated());
	}

	/** Runs the registration service that the app's start started, until it stops itself. */
	private void runRegistration() {
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!BackgroundRegistrationService.class.getName().equals(service.getComponent().getClassName()));
		BackgroundRegistrationService registration = Robolectric.buildService(BackgroundRegistrationService.class, service)
				.create().startCommand(0, 1).get();
		Await.until("the registration's end", () -> shadowOf(registration).isStoppedBySelf());
	}

	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BackgroundRegistrationService.class.getSimpleName());
		return logs.get(logs.size() - 1).msg;
	}

	/** The services started in this test, with this action. */
	static List<Intent> started(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (action.equals(service.getAction())) {
				found.add(service);
			}
		}
		return found;
	}

	/**
	 * The check of the realm certificate sent by /enroll/initiate, as the library makes it, with
	 * the stand-in's certificate (the test JVM's trust store) in place of the expired embedded CA.
	 */
	@Implements(CryptoUtils.class)
	public static class StandInRealm {

		@Implementation
		protected static boolean verifyCertificateChain(String hexCertificate) throws Exception {
			KeyStore trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				trust.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
			}
			X509Certificate anchor = (X509Certificate) trust.getCertificate(trust.aliases().nextElement());
			X509Certificate realm = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(AuthenticationUtils.hexToBytes(hexCertificate)));
			try {
				realm.verify(anchor.getPublicKey());
				realm.checkValidity();
				return true;
			} catch (GeneralSecurityException e) {
				return false;
			}
		}
	}
}
