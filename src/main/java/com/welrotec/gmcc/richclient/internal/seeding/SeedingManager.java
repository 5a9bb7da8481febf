package com.welrotec.gmcc.richclient.internal.seeding;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;

/**
 * The Seeding Manager
 */
public final class SeedingManager {
	/**
	 * The cached seeding state
	 */
	private volatile Integer cachedState;

	/**
	 * The project external id
	 */
	private final String projectExternalId;

	/**
	 * The seeding manager
	 */
	private static final SeedingManager INSTANCE;

	/**
	 * The static initializer
	 */
	static {
		// Built eagerly when the class loads. A configuration error thrown by the constructor
		// surfaces as ExceptionInInitializerError, and the class then stays unusable.
		INSTANCE = new SeedingManager();
	}

	/**
	 * The private constructor
	 */
	private SeedingManager() {
		// The id keys the stored seeding record, so it must be present, non-empty and
		// alphanumeric.
		String externalId = AppConfig.getInstance().getValue(ConfigKey.project_external_id);
		if ((externalId == null) || (externalId.length() == 0)) {
			throw new RuntimeException("Mandatory configuration missing from configuration file: project_external_id");
		}
		if (!AuthenticationUtils.isAlphanumeric(externalId)) {
			throw new RuntimeException("Mandatory configuration project_external_id has invalid characters");
		}
		projectExternalId = externalId;
	}

	/**
	 * Return the Seeding Manager
	 * 
	 * @return the Seeding Manager
	 */
	public static SeedingManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Create the initial seeding state
	 * 
	 * @return the created seeding state
	 */
	private SeedingState createSeeding() {
		boolean isSeedingEnabled = false;
		String deviceId = null;
		int state;

		// Only the text "true", in any case, enables seeding. A missing or other value gives state
		// 40 with no device id.
		String value = AppConfig.getInstance().getValue(ConfigKey.enable_seeding);
		if ((value != null) && (value.equalsIgnoreCase("true"))) {
			isSeedingEnabled = true;
		}

		if (isSeedingEnabled) {
			deviceId = SeedingHelper.createDeviceId();
			state = GMCCConnector.SEEDING_STATE_DORMANT;
		} else {
			state = GMCCConnector.SEEDING_STATE_NON_SEEDING;
		}

		SeedingState result = new SeedingState(projectExternalId, state, deviceId);
		// A store failure is swallowed and the unsaved state is still returned, so a later load
		// may create a fresh seeding again.
		try {
			SeedingHelper.storeSeeding(result);
		} catch (SeedingException ex) {
		}
		return result;
	}

	/**
	 * Set the seeding state
	 * 
	 * @param state
	 *            the seeding state
	 * @throws SeedingException
	 */
	public final void setState(int state) throws SeedingException {
		SeedingState result;

		cachedState = null;
		result = loadState();
		if (result == null) {
			result = createSeeding();
		}
		// Writes only when the value changes. storeSeeding rejects 0 and anything other than 10,
		// 20, 30 or 40 with SeedingException.
		if (state != result.getState()) {
			result.setState(state);
			SeedingHelper.storeSeeding(result);
		}
	}

	/**
	 * Return the seeding state
	 * 
	 * @return the seeding state
	 */
	public final synchronized SeedingState loadState() {
		SeedingState result;

		// A missing or unreadable record makes loadSeeding throw, which leads to a new seeding
		// being created and stored.
		try {
			result = SeedingHelper.loadSeeding(projectExternalId);
		} catch (SeedingException ex) {
			result = createSeeding();
		}
		// 0 is accepted here, although storeSeeding never writes it.
		if ((result.getState() == GMCCConnector.SEEDING_STATE_NON_SEEDING) || (result.getState() == GMCCConnector.SEEDING_STATE_NOT_INITIALIZED) || (result.getState() == GMCCConnector.SEEDING_STATE_ACTIVE) || (result.getState() == GMCCConnector.SEEDING_STATE_DORMANT) || (result.getState() == GMCCConnector.SEEDING_STATE_TERMINATED)) {
			return result;
		}
		// An unknown stored state is replaced by a fresh seeding
		return createSeeding();
	}
}
