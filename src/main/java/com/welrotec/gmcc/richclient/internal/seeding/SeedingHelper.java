/*
 * Reads, checks and saves the seeding state kept for a project external id, and builds a device
 * identifier. Each store call opens its own SecureStore on the context from
 * AndroidContextResolver. loadSeeding reports both a store error and a missing record as
 * SeedingException. storeSeeding checks the state before saving it. createDeviceId tries the
 * subscriber id, then the IMEI, then random bytes, and marks the source with a d1, d2 or d3
 * prefix.
 */
package com.welrotec.gmcc.richclient.internal.seeding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;
import com.welrotec.gmcc.richclient.internal.storage2.SecureStore;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;
import com.welrotec.gmcc.richclient.internal.storage2.StoreException;

import java.security.SecureRandom;

/**
 * The seeding helper
 */
final class SeedingHelper {
	/**
	 * Get the seeding state
	 * 
	 * @param externalId
	 *            the external id
	 * @return the seeding state
	 * @throws SeedingException
	 */
	static SeedingState loadSeeding(String externalId) throws SeedingException {
		SecureStore store = new SecureStore(AndroidContextResolver.getContext());
		SeedingState seedingState;
		try {
			seedingState = store.getSeedingState(externalId);
		} catch (StoreException e) {
			// Store failures are rewrapped with their message and cause, so callers only handle
			// SeedingException.
			throw new SeedingException(e.getMessage(), e);
		}
		// A null record means nothing has been saved yet for this id; it is raised as an error,
		// not returned.
		if (seedingState == null) {
			throw new SeedingException("Seeding Manager is not initialized");
		}
		return seedingState;
	}

	/**
	 * Create the device id
	 * 
	 * @return the device id
	 */
	static String createDeviceId() {
		boolean hasPermission = false;
		String deviceId = null;

		// Before Android M the permission is granted at install time, so it counts as held; from M
		// on it is checked at runtime.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				|| (ContextCompat.checkSelfPermission(AndroidContextResolver.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			hasPermission = true;
		}

		if (hasPermission) {
			// The subscriber id is preferred; for example, subscriber id 123 gives "d1123".
			String subscriberId = ((TelephonyManager) AndroidContextResolver.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			if (subscriberId != null) {
				deviceId = "d1" + subscriberId;
			} else {
				// IMEI fallback, used only when there is no subscriber id.
				String imei = ((TelephonyManager) AndroidContextResolver.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (imei != null) {
					deviceId = "d2" + imei;
				}
			}
		}

		// Reached when the permission is missing or when both telephony values are null.
		if (deviceId == null) {
			SecureRandom random = new SecureRandom();
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			// The 16 random bytes are hex-encoded with an empty separator.
			deviceId = "d3" + AuthenticationUtils.bytesToHex(bytes, "");
		}
		return deviceId;
	}

	/**
	 * Store the seeding state persistently
	 * 
	 * @param seedingState
	 *            the seeding state
	 * @throws SeedingException
	 */
	static void storeSeeding(SeedingState seedingState) throws SeedingException {
		if (seedingState == null) {
			throw new SeedingException("Mandatory argument is null");
		}
		// NOT_INITIALIZED can be loaded but is never saved.
		if ((seedingState.getExternalId() == null) || (seedingState.getState() == GMCCConnector.SEEDING_STATE_NOT_INITIALIZED)) {
			throw new SeedingException("Argument mandatory field is invalid");
		}
		// Only the non-seeding, active, dormant and terminated states may be saved.
		if ((seedingState.getState() != GMCCConnector.SEEDING_STATE_NON_SEEDING) && (seedingState.getState() != GMCCConnector.SEEDING_STATE_ACTIVE) && (seedingState.getState() != GMCCConnector.SEEDING_STATE_DORMANT)
				&& (seedingState.getState() != GMCCConnector.SEEDING_STATE_TERMINATED)) {
			throw new SeedingException("Invalid seeding state");
		}
		SecureStore store = new SecureStore(AndroidContextResolver.getContext());
		try {
			store.saveSeedingState(seedingState);
		} catch (StoreException e) {
			// Unlike loadSeeding, this drops the store's message and cause.
			throw new SeedingException("Unable to store seeding information into database");
		}
	}
}
