package com.welrotec.gmcc.richclient.internal.authflow;

import android.app.Application;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.authentication.SMSAuthentication;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.controller.push.GMCCPushReceiverTest;
import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;
import com.welrotec.gmcc.richclient.internal.crypto.CryptoUtils;
import com.welrotec.gmcc.richclient.internal.scheduler.KeepAliveTest;
import com.welrotec.gmcc.richclient.internal.scheduler.PushHelper;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.EnrolmentServer;
import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device registration by SMS, as the server orders it in a keep-alive answer: the library sends
 * its transport key in three data SMS to the operator's short code, and the answering data SMS,
 * in the format SmsRegistration reads, bring the credentials that it commits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AuthenticationTest.StandInRealm.class, SmsRegistrationTest.SentSms.class },
		instrumentedPackages = "com.welrotec.gmcc.richclient.internal.crypto")
public class SmsRegistrationTest {

	private static final byte[] GMCC = "GMCC".getBytes(StandardCharsets.US_ASCII);

	private final Application app = RuntimeEnvironment.getApplication();
	private OfferServer offers;

	@Before
	public void setUp() {
		offers = StubServer.start().handler("offers.example");
		StubClients.install();
		SentSms.sent.clear();
		// The app start's own HTTP registration is not run here.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		StubClients.remove();
		offers.answerKeepAlive("dormant", null);
	}

	@Test
	public void serverOrdersAnSmsRegistrationWhichTheAnsweringSmsComplete() throws Exception {
		offers.answerKeepAlive("dormant", "{\"appStatus\":\"active\",\"registrationChannel\":\"SMS\","
				+ "\"registrationParameters\":{\"smsShortCode\":\"4040\",\"smsPort\":16002}}");
		KeepAliveTest.runService(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);
		Await.until("the enrolment SMS", () -> SentSms.sent.size() == 3);
		ShadowSmsManager.DataMessageParams last = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("4040", last.getDestinationAddress());
		assertEquals(16002, last.getDestinationPort());

		// The gateway answers with an error status: the attempt fails, and a retry is set.
		answer(fields(SentSms.sent.get(0)).get(0x03), 0x04, new byte[] { 0x01, 0x03 });
		Await.until("the retry", () -> KeepAliveTest.alarmAt(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY) > 0);
		RegistrationLog failure = (RegistrationLog) AuthenticationTest.started(GMCCReceiverService.ACTION_GMCC_LOG_REG_FAILED).get(0)
				.getSerializableExtra(GMCCReceiverService.EXTRA_LOG_OBJECT);
		assertEquals("6", failure.getCode());
		assertEquals("SMS server response unsuccessful. Communication with GMCC server not performed. Code: 0103",
				failure.getMessage());

		// The retry sends a new key, which the gateway hands to the enrolment server; its answer
		// comes back in two SMS.
		KeepAliveTest.runService(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY);
		Await.until("the second enrolment SMS", () -> SentSms.sent.size() == 6);
		StringBuilder key = new StringBuilder();
		for (byte[] sms : SentSms.sent.subList(3, 6)) {
			assertArrayEquals(GMCC, fields(sms).get(0x01));
			key.append(AuthenticationUtils.bytesToHex(fields(sms).get(0x14), ""));
		}
		Map<Integer, byte[]> third = fields(SentSms.sent.get(5));
		assertEquals("timmenu", new String(third.get(0x15), StandardCharsets.US_ASCII));
		JsonObject issued = accessToken("timmenu", key.toString());
		answer(third.get(0x03), 0x04, new byte[] { 0x01, 0x00 }, 0x05, new byte[] { 0x00, (byte) 200 },
				0x14, hex(issued, "oauth_consumer_key"), 0x15, hex(issued, "oauth_token"));
		answer(third.get(0x03), 0x16, hex(issued, "oauth_token_secret"));

		Await.until("the registration", () -> PushHelper.loadSeedingConfig() == null);
		Credentials stored = AuthenticationManager.getInstance().loadCredentials();
		EnrolmentServer enrolment = StubServer.start().handler("auth.example");
		assertTrue(enrolment.isCommitted(stored.getConsumerKey(), stored.getToken()));
		assertEquals(1, AuthenticationTest.started(GMCCReceiverService.ACTION_GMCC_LOG_REG_SUCCESS).size());
	}

	@Test
	public void aesHelpersUseTheModeTheirNameGives() throws Exception {
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		byte[] plain = "consumer key".getBytes(StandardCharsets.US_ASCII);
		Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] cbcText = cbc.doFinal(plain);
		assertArrayEquals(cbcText, CryptoUtils.encryptAesCbc(key, iv, plain));
		assertArrayEquals(plain, CryptoUtils.decryptAesCbc(key, iv, cbcText));
		Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
		gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		assertArrayEquals(plain, CryptoUtils.decryptAesGcm(key, iv, gcm.doFinal(plain)));
	}

	/** The enrolment server's access_token step, as the operator's SMS gateway calls it. */
	private static JsonObject accessToken(String realm, String transportKey) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://auth.example/enroll/access_token").openConnection();
		post.setRequestMethod("POST");
		post.setRequestProperty("Authorization", "OAuth realm=\"" + realm + "\",dauth_transport_key=\"" + transportKey + "\"");
		return JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] hex(JsonObject json, String name) {
		return AuthenticationUtils.hexToBytes(json.get(name).getAsString());
	}

	/** The type, length, value fields of an SMS, by type. */
	private static Map<Integer, byte[]> fields(byte[] sms) {
		Map<Integer, byte[]> fields = new HashMap<>();
		for (int i = 0; i < sms.length; i += 2 + (sms[i + 1] & 0xff)) {
			fields.put(sms[i] & 0xff, Arrays.copyOfRange(sms, i + 2, i + 2 + (sms[i + 1] & 0xff)));
		}
		return fields;
	}

	/**
	 * An answer of the gateway, as the phone broadcasts it to the library's receiver: the GMCC
	 * header, version 1.2, the sequence of the request, then these fields (type, value, ...), in
	 * data SMS for port 16002 of at most 133 bytes each.
	 */
	private void answer(byte[] sequence, Object... typesAndValues) {
		List<Object> all = new ArrayList<>(Arrays.asList(0x01, GMCC, 0x02, new byte[] { 0x01, 0x02 }, 0x03, sequence));
		all.addAll(Arrays.asList(typesAndValues));
		// The system hands an SMS for port 16002 to the receiver whose filter names that port.
		new SMSAuthentication().onReceive(app, GMCCPushReceiverTest.dataSms(16002, GMCCPushReceiverTest.tlv(all.toArray())));
	}

	/** The SMS manager, keeping every data SMS sent (Robolectric's keeps the last one). */
	@Implements(SmsManager.class)
	public static class SentSms extends ShadowSmsManager {

		static final List<byte[]> sent = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void sendDataMessage(String destination, String serviceCentre, short port, byte[] data,
				PendingIntent sentIntent, PendingIntent deliveryIntent) {
			sent.add(data);
			super.sendDataMessage(destination, serviceCentre, port, data, sentIntent, deliveryIntent);
		}
	}
}
