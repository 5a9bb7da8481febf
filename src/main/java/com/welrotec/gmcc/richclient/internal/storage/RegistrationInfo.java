/*
 * Holds one read of the registration log as returned by LoggingDbHelper.getRegistrationInfo, with
 * no behaviour beyond its getters.
 */
package com.welrotec.gmcc.richclient.internal.storage;

/**
 * The registration log as stored: attempts, last launch and last error.
 */
public final class RegistrationInfo {

	private final int attemptCount;
	private final String lastAttemptDate;
	private final String lastLaunchDate;
	private final String lastErrorDate;
	private final String lastErrorCode;
	private final String lastErrorMessage;

	/**
	 * Package-private, so only the storage package builds these; each date field holds the stored
	 * text and is null when that event was never recorded, and the count is 0 when no row exists.
	 */
	RegistrationInfo(int attemptCount, String lastAttemptDate, String lastLaunchDate, String lastErrorDate,
			String lastErrorCode, String lastErrorMessage) {
		this.attemptCount = attemptCount;
		this.lastAttemptDate = lastAttemptDate;
		this.lastLaunchDate = lastLaunchDate;
		this.lastErrorDate = lastErrorDate;
		this.lastErrorCode = lastErrorCode;
		this.lastErrorMessage = lastErrorMessage;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public String getLastAttemptDate() {
		return lastAttemptDate;
	}

	public String getLastLaunchDate() {
		return lastLaunchDate;
	}

	public String getLastErrorDate() {
		return lastErrorDate;
	}

	public String getLastErrorCode() {
		return lastErrorCode;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
}
