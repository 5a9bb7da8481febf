package com.welrotec.gmcc.richclient.htmloffer;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The checks a downloaded offer passes before it can be shown: the pages and images its manifest
 * names must be there, and no file may be written outside the offer's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlOfferManagerTest {

	private static final String MANIFEST = "{\"offer\":{\"id\":\"9\",\"pushNotifType\":\"html\","
			+ "\"pushNotifSystemImgThumb\":\"img/t.png\"},\"campaign\":{\"id\":\"3\"}}";

	private final Application app = RuntimeEnvironment.getApplication();
	private final HtmlOfferManager manager = HtmlOfferManager.getInstance();

	@Test
	public void offersMissingTheirFilesOrReachingOutsideTheirFolderAreRefused() throws Exception {
		HtmlOffer stored = manager.storeAndProcessHtmlOffer("9", "3", offer("gmcc_index.html", "gmcc_notif.html", "img/t.png"));
		assertEquals(new File(app.getFilesDir(), "gmccOffers/9_3/html/gmcc_notif.html").getAbsolutePath(), stored.getNotificationPagePath());
		// A new process, whose manager has stored nothing yet, finds the stored offer.
		Constructor<HtmlOfferManager> fresh = HtmlOfferManager.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		assertEquals("9", fresh.newInstance().getHtmlOfferFromStorage("9", "3").getId());

		refused(offer("gmcc_index.html", "img/t.png"), "Offer Notif HTML/HTM file is missing");
		refused(offer("gmcc_index.html", "gmcc_notif.html"), "[img/t.png] file is missing");
		refused(offer("gmcc_index.html", "gmcc_notif.html", "img/t.png", "../../escaped.html"),
				"[../../escaped.html] contains directory navigation characters");
		assertFalse(new File(app.getFilesDir(), "gmccOffers/escaped.html").exists());
	}

	private void refused(byte[] offer, String reason) {
		try {
			manager.storeAndProcessHtmlOffer("9", "3", offer);
			fail("stored an offer that should be refused: " + reason);
		} catch (GMCCHtmlOfferException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}

	/** An offer as the server sends it: the manifest and an html.zip holding the named files. */
	private static byte[] offer(String... files) throws IOException {
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(html)) {
			for (String file : files) {
				zip.putNextEntry(new ZipEntry(file));
				zip.write(file.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream offer = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(offer)) {
			zip.putNextEntry(new ZipEntry("manifest"));
			zip.write(MANIFEST.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("html.zip"));
			zip.write(html.toByteArray());
		}
		return offer.toByteArray();
	}
}
