/*
 * Gson writes the six final fields under the keys named in their SerializedName annotations. The
 * constructor sets each field once, and the dates and error code arrive as already formatted
 * strings, so no conversion happens here.
 */
package com.welrotec.gmcc.richclient.internal.attempt;

import com.google.gson.annotations.SerializedName;

/**
 * The registration log sent to the server (PUT /logs/error/reg) as JSON.
 */
public final class AttemptState {

	@SerializedName("attemptCount")
	private final int attemptCount;

	@SerializedName("lastAttemptDate")
	private final String lastAttemptDate;

	@SerializedName("lastLaunchDate")
	private final String lastLaunchDate;

	@SerializedName("lastErrorDate")
	private final String lastErrorDate;

	@SerializedName("lastErrorCode")
	private final String lastErrorCode;

	@SerializedName("lastErrorMessage")
	private final String lastErrorMessage;

	/**
	 * Arguments follow the same order as the JSON keys, and none of them is checked for null.
	 */
	public AttemptState(int attemptCount, String lastAttemptDate, String lastLaunchDate, String lastErrorDate,
			String lastErrorCode, String lastErrorMessage) {
		this.attemptCount = attemptCount;
		this.lastAttemptDate = lastAttemptDate;
		this.lastLaunchDate = lastLaunchDate;
		this.lastErrorDate = lastErrorDate;
		this.lastErrorCode = lastErrorCode;
		this.lastErrorMessage = lastErrorMessage;
	}
}
