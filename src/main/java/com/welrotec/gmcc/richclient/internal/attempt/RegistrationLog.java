package com.welrotec.gmcc.richclient.internal.attempt;

import java.io.Serializable;

/**
 * A failed registration attempt: its result code, message and UTC date. Passed to
 * GMCCReceiverService as a Serializable extra.
 */
public final class RegistrationLog implements Serializable {

	private static final long serialVersionUID = 6242807342786215474L;

	private final String code;
	private final String message;
	private final String date;

	public RegistrationLog(String code, String message, String utcDate) {
		this.code = code;
		this.message = message;
		this.date = utcDate;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}
}
