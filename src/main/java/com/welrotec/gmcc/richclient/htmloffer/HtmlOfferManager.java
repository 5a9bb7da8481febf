/*
 * Saves a downloaded HTML offer on disk and reads it back. storeAndProcessHtmlOffer writes the
 * downloaded bytes to temp/temp_offer.zip under the app's gmccOffers folder and wipes every other
 * stored entry. It then extracts that zip into an offerId_campaignId folder, which must hold
 * html.zip and manifest. Next it parses the manifest through getHtmlOfferFromStorage, expands
 * html.zip into an html subfolder, checks the required pages and images, and decodes the
 * notification bitmaps. Both public methods assign the shared offersDir before getOfferDirectory
 * resolves against it; a single eager instance is handed out by getInstance.
 */
package com.welrotec.gmcc.richclient.htmloffer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * manager class to store / retrieve the html offer
 * 
 *
 */
public class HtmlOfferManager {

	@SuppressWarnings("unused")
	private static final String TAG = HtmlOfferManager.class.getSimpleName();

	/**
	 * Root folder gmccOffers under the app files dir; it stays null until one of the two public
	 * methods assigns it, and every offer folder is resolved against it.
	 */
	private File offersDir;
	/**
	 * The temp subfolder of offersDir that holds temp_offer.zip while a download is written and
	 * extracted; only storeAndProcessHtmlOffer sets it.
	 */
	private File tempDir;

	/**
	 * Created eagerly, and the private constructor blocks other instances, so offersDir and
	 * tempDir are shared by every caller of getInstance.
	 */
	private static HtmlOfferManager instance = new HtmlOfferManager();

	private HtmlOfferManager() {

	}

	
	/**
	 * Builds offersDir/offerId_campaignId, e.g. offer "42" and campaign "7" give gmccOffers/42_7;
	 * returns null when either id is empty.
	 */
	private File getOfferDirectory(String offerId, String campaignId) throws GMCCHtmlOfferException {

		File offerDir = null;

		if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(campaignId)) {
			// Ids containing ".." or the path separator are rejected so the folder name stays a
			// single direct child of offersDir.
			if (AuthenticationUtils.containsDotDot(offerId) || (offerId.contains(File.separator)))
				throw new GMCCHtmlOfferException("offerId contains directory navigation character");
			if (AuthenticationUtils.containsDotDot(campaignId) || (campaignId.contains(File.separator)))
				throw new GMCCHtmlOfferException("campaignId contains directory navigation character");

			offerDir = new File(offersDir, offerId + "_" + campaignId);
		}

		return offerDir;

	}
/**
 * delete the file recursively
 * @param fileOrDirectory
 */
	private void deleteRecursively(File fileOrDirectory) {
		// Children are deleted first because File.delete only removes a directory once it is
		// empty.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursively(child);
			}
		}
		fileOrDirectory.delete();
	}

	
	
	
/**
 * extract the zip file into the target directory
 * @param zipFile
 * @param targetDirectory
 * @throws GMCCHtmlOfferException
 */
	private static void extractZip(File zipFile, File targetDirectory) throws GMCCHtmlOfferException {

		InputStream inputFile = null;
		ZipInputStream zipInput = null;

		// Only the target folder itself is created with mkdir, so its parent must already exist:
		// offersDir for an offer folder, the offer folder for html.
		if (!targetDirectory.exists()) {
			if (!targetDirectory.mkdir()) {
				throw new GMCCHtmlOfferException("Fail to create directory");
			}
		}

		if (!zipFile.exists())
			throw new GMCCHtmlOfferException("File to unzip is not existing");

		// Stays true until the first entry is read, so an archive that yields no entries raises an
		// error after the loop.
		boolean avoidZeroEntry = true;

		try {

			inputFile = new FileInputStream(zipFile);
			zipInput = new ZipInputStream(new BufferedInputStream(inputFile));
			ZipEntry entry;
			int size;
			byte[] buffer = new byte[1024];

			while ((entry = zipInput.getNextEntry()) != null) {
				avoidZeroEntry = false;
				String entryName = entry.getName();

				// reject entries that would be written outside the target directory
				String targetPath = targetDirectory.getCanonicalPath();
				// Both paths are canonicalised so ".." segments are resolved before comparing;
				// e.g. target /files/gmccOffers/42_7 with entry "../x" becomes /files/gmccOffers/x
				// and is rejected.
				String entryPath = new File(targetDirectory, entryName).getCanonicalPath();
				// Appending the separator stops a sibling folder such as 42_7x from passing a
				// plain prefix test against 42_7.
				if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
					throw new GMCCHtmlOfferException("[" + entryName + "] contains directory navigation characters");
				}

				if (entry.isDirectory()) {
					final File newDir = new File(targetDirectory, entryName);
					// mkdirs also returns false when the folder already exists, and in that case
					// the loop just moves on to the next entry.
					if (!newDir.mkdirs()) {
						continue;
					}
				} else {

					File outputFile = new File(targetDirectory, entryName);
					// A zip may list files in sub-folders without an entry for the folder itself.
					outputFile.getParentFile().mkdirs();
					// An existing file with the same name is overwritten.
					FileOutputStream output = new FileOutputStream(outputFile);

					try {
						// read returns -1 at the end of the current entry, so each file receives
						// only its own bytes, copied up to 1024 at a time.
						while (((size = zipInput.read(buffer)) != -1))
							output.write(buffer, 0, size);
					} finally {
						output.close();
					}

					zipInput.closeEntry();
				}
			}
			if (avoidZeroEntry) {
				throw new GMCCHtmlOfferException("Unable to extract ZIP file. 0 entry detected.");
			}
		} catch (FileNotFoundException e) {

			// The underlying exception is not passed on; callers only see this fixed message.
			throw new GMCCHtmlOfferException("Fail to find zip file");
		} catch (IOException e) {

			throw new GMCCHtmlOfferException("IOException when extracting zip file");
		} finally {
			// Close failures are ignored so they cannot replace an exception already thrown from
			// the try block.
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (zipInput != null) {

				try {
					zipInput.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

	}

	/*
	 * Validate whether the offer directory has the gmcc_index and/or
	 * gmcc_notif html/htm files based on the notificationType in manifest
	 */
	private static void validateOfferFiles(File offerDirectory, boolean isHtmlNotificationType,
			String... notificationFiles) throws GMCCHtmlOfferException {

		/*
		 * 1st check if index and/or notif files are present with html/htm
		 * extensions based on the notificationType
		 */

		File indexHtml = new File(offerDirectory, "gmcc_index.html");
		// Either extension satisfies each check; e.g. a folder holding only gmcc_index.htm passes
		// the index test.
		File indexHtm = new File(offerDirectory, "gmcc_index.htm");
		if (!indexHtml.exists() && !indexHtm.exists())
			throw new GMCCHtmlOfferException("Offer Index HTML/HTM file is missing");

		// The notif page is required only when the caller reports an html notification type.
		if (isHtmlNotificationType) {
			File notifHtml = new File(offerDirectory, "gmcc_notif.html");
			File notifHtm = new File(offerDirectory, "gmcc_notif.htm");
			if (!(notifHtml.exists() || notifHtm.exists()))
				throw new GMCCHtmlOfferException("Offer Notif HTML/HTM file is missing");
		}

		/*
		 * Now check if notification thumbnail image and/or notification large
		 * image exists in the directory
		 */
		for (int i = 0; i < notificationFiles.length; i++) {
			// Null or blank names are skipped, so an offer without a thumbnail or large image
			// still passes.
			if (notificationFiles[i] != null && !TextUtils.isEmpty(notificationFiles[i].trim())) {
				// Only ".." is checked; a name with a leading separator is still joined under
				// offerDirectory by File, matching how the bitmaps are later located.
				if (AuthenticationUtils.containsDotDot(notificationFiles[i]))
					throw new GMCCHtmlOfferException("[" + notificationFiles[i]
							+ "] contains directory navigation characters");
				if (!new File(offerDirectory, notificationFiles[i]).exists())
					throw new GMCCHtmlOfferException("[" + notificationFiles[i] + "] file is missing");
			}
		}

	}

	public static final HtmlOfferManager getInstance() {
		return instance;
	}

	/**
	 * helper method to get the html offer object from the manifest json file in
	 * the local storage in case of the offer is already stored and download was
	 * completed
	 * 
	 * @param offerId
	 * @param campaignId
	 * @return the offer parsed from the manifest
	 * @throws GMCCHtmlOfferException
	 */
	public HtmlOffer getHtmlOfferFromStorage(String offerId, String campaignId) throws GMCCHtmlOfferException {

		HtmlOffer offer;
		BufferedReader br = null;
		String manifestJson = null;

		// Checking the ids first means getOfferDirectory cannot return null here.
		if (TextUtils.isEmpty(offerId) || TextUtils.isEmpty(campaignId)) {
			throw new GMCCHtmlOfferException("Invalid offer Id [" + offerId + "] / Campaign Id [" + campaignId + "]");
		}

		// A new process reads a stored offer before any store has set offersDir.
		this.offersDir = new File(AndroidContextResolver.getContext().getFilesDir(), "gmccOffers");
		File manifestFile = new File(getOfferDirectory(offerId, campaignId), "manifest");

		try {

			StringBuilder sb = new StringBuilder();
			String sCurrentLine;
			// Each line gets the platform separator back, so the JSON text keeps its line breaks.
			String linesep = System.getProperty("line.separator");

			br = new BufferedReader(new FileReader(manifestFile));

			while ((sCurrentLine = br.readLine()) != null) {
				sb.append(sCurrentLine);
				sb.append(linesep);
			}

			manifestJson = sb.toString();

		} catch (FileNotFoundException e) {
			throw new GMCCHtmlOfferException("Manifest file is not found");
		} catch (IOException e) {
			throw new GMCCHtmlOfferException("Error occurs when reading manifest file");
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				// ignore
			}
		}

		try {
			// Gson maps the manifest onto HtmlOfferInternal; fromJson returns null for empty
			// input, which is turned into an error below.
			HtmlOfferInternal manifest = new GsonBuilder().create().fromJson(manifestJson, HtmlOfferInternal.class);

			if (manifest != null)
				offer = new HtmlOffer(manifest);
			else
				throw new GMCCHtmlOfferException("Parsed manifest is empty");

		} catch (JsonSyntaxException ex) {
			throw new GMCCHtmlOfferException("Error occurs when parsing manifest json");
		}

		return offer;
	}

	/**
	 * Intentionally does nothing.
	 * 
	 * @param certificate
	 */
	public void setDecrytionCertificate(X509Certificate certificate) {
	}

/**
 * store the offer form response delete old items if any exists then store the current offer
 * @param offerId
 * @param campaignId
 * @param zipDownloadedData
 * @return
 * @throws GMCCHtmlOfferException
 */
	public HtmlOffer storeAndProcessHtmlOffer(String offerId, String campaignId, byte[] zipDownloadedData)
			throws GMCCHtmlOfferException {

		// offersDir is assigned here and in getHtmlOfferFromStorage, and getOfferDirectory
		// resolves offer folders against it.
		this.offersDir = new File(AndroidContextResolver.getContext().getFilesDir(), "gmccOffers");
		if (!this.offersDir.exists()) {
			if (!this.offersDir.mkdir()) {
				throw new GMCCHtmlOfferException("Fail to create main offer directory");
			}
		}

		this.tempDir = new File(this.offersDir, "temp");
		if (!this.tempDir.exists()) {
			if (!this.tempDir.mkdir()) {
				throw new GMCCHtmlOfferException("Fail to create temp offer directory");
			}
		}

		File zipFile = new File(this.tempDir, "temp_offer.zip");
		// Removes a zip left over from an earlier run before the new one is written.
		if (zipFile.exists()) {
			deleteRecursively(zipFile);
		}

		/*
		 * delete the other folders except temp before storing the offer
		 */
		if (this.offersDir != null) {
			File[] fileList = this.offersDir.listFiles();
			// Deletion runs only when something besides the entry just created is present, and
			// then removes every entry except temp, so just one offer is ever kept on disk.
			if (fileList != null && fileList.length > 1) {
				for (File file : fileList) {
					if (!file.getName().equalsIgnoreCase("temp")) {
						deleteRecursively(file);
					}
				}
			}
		}

		BufferedOutputStream zipOutStream = null;

		// With null data nothing is written, and because any leftover zip was deleted above,
		// extractZip then fails with "File to unzip is not existing".
		if (zipDownloadedData != null) {
			try {
				zipFile = new File(this.tempDir, "temp_offer.zip");
				zipOutStream = new BufferedOutputStream(new FileOutputStream(zipFile));
				zipOutStream.write(zipDownloadedData);
			} catch (FileNotFoundException e) {
				throw new GMCCHtmlOfferException("Fail to write zip file");
			} catch (IOException e) {
				throw new GMCCHtmlOfferException("Fail to write zip file");

			} finally {
				// A failed close is reported like a failed write, since the buffered bytes may not
				// have reached the file.
				if (zipOutStream != null) {
					try {
						// close flushes the buffered bytes, so a full storage can show here.
						zipOutStream.close();
					} catch (IOException e) {
						throw new GMCCHtmlOfferException("Fail to write zip file");
					}
				}
			}
		}

		File offerDirectory = getOfferDirectory(offerId, campaignId);

		// The outer archive is expected to carry html.zip and manifest at its top level, checked
		// just below.
		extractZip(zipFile, offerDirectory);

		File htmlZipFile = new File(offerDirectory, "html.zip");
		if (!htmlZipFile.exists()) {
			throw new GMCCHtmlOfferException("HTML zip is missing in main ZIP file");
		}

		File manifestFile = new File(offerDirectory, "manifest");
		if (!manifestFile.exists()) {
			throw new GMCCHtmlOfferException("Offer manifest is missing in main ZIP file");
		}

		// The outer zip is no longer needed once its contents are extracted, so it is removed
		// before the manifest is read.
		File tmpZipFile = new File(this.tempDir, "temp_offer.zip");
		if (tmpZipFile.exists()) {
			deleteRecursively(tmpZipFile);
		}

		// Parses the manifest through the public reader, which reassigns offersDir to the same
		// folder, so the offer folder is unchanged.
		HtmlOffer offerToBeStored = getHtmlOfferFromStorage(offerId, campaignId);

		htmlZipFile = new File(offerDirectory, "html.zip");

		File htmlFullDir = new File(offerDirectory, "html");

		if (!htmlZipFile.exists()) {
			throw new GMCCHtmlOfferException("HTML zip file not found");
		}

		// The html folder is created by extractZip with mkdir; its parent, the offer folder,
		// already exists from the first extraction.
		extractZip(htmlZipFile, htmlFullDir);

		// Passes the thumbnail and large image names from the manifest so both must exist inside
		// the html folder when set.
		validateOfferFiles(htmlFullDir,
				"html".equalsIgnoreCase(offerToBeStored.getPushNotificationType()),
				offerToBeStored.getNotificationThumbnail(), offerToBeStored.getNotificationImage());

		// Remove the zip file html.zip
		if (htmlZipFile.exists()) {
			// The inner zip is deleted only after validation succeeds; on failure it stays in the
			// offer folder until the next store wipes it.
			deleteRecursively(htmlZipFile);
		}

		String htmlOfferDirAbsPath = htmlFullDir.getAbsolutePath();
		// The absolute html folder path is stored on the offer so its pages can be loaded later
		// without recomputing it.
		offerToBeStored.setHtmlPath(htmlOfferDirAbsPath);

		if (offerToBeStored.getNotificationThumbnail() != null
				&& !TextUtils.isEmpty(offerToBeStored.getNotificationThumbnail().trim())) {
			// A leading separator avoids a doubled slash, e.g. "/img/t.png" and "img/t.png" both
			// become .../html/img/t.png; decodeFile returns null when the file cannot be decoded.
			Bitmap thumbnailBmp = BitmapFactory
					.decodeFile(offerToBeStored.getNotificationThumbnail().startsWith(File.separator) ? htmlOfferDirAbsPath
							+ offerToBeStored.getNotificationThumbnail()
							: htmlOfferDirAbsPath + File.separator
									+ offerToBeStored.getNotificationThumbnail());
			offerToBeStored.setThumbnailBmp(thumbnailBmp);
		}

		if (offerToBeStored.getNotificationImage() != null
				&& !TextUtils.isEmpty(offerToBeStored.getNotificationImage().trim())) {
			// Same path rule as the thumbnail, producing the large notification bitmap, which may
			// also be null if decoding fails.
			Bitmap notificationBmp = BitmapFactory
					.decodeFile(offerToBeStored.getNotificationImage().startsWith(File.separator) ? htmlOfferDirAbsPath
							+ offerToBeStored.getNotificationImage()
							: htmlOfferDirAbsPath + File.separator
									+ offerToBeStored.getNotificationImage());
			offerToBeStored.setNotificationImageBmp(notificationBmp);
		}

		return offerToBeStored;

	}
}
