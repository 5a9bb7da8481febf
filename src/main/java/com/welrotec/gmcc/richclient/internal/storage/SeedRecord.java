package com.welrotec.gmcc.richclient.internal.storage;

/**
 * The automatic registration ordered by the server while seeding is active: the method (10 HTTP,
 * 20 SMS), the SMS short code and port, and the attempts made so far.
 */
public final class SeedRecord {

	private final String projectExternalId;
	private final int method;
	private final String shortcode;
	private final int port;
	private final String gcmProjectId;
	private int attemptCount;
	private boolean pending;

	/**
	 * A new record is pending, with no attempt made.
	 */
	public SeedRecord(String projectExternalId, int method, String shortcode, int port, String gcmProjectId) {
		this(projectExternalId, method, shortcode, port, gcmProjectId, 0, true);
	}

	SeedRecord(String projectExternalId, int method, String shortcode, int port, String gcmProjectId,
			int attemptCount, boolean pending) {
		this.projectExternalId = projectExternalId;
		this.method = method;
		this.shortcode = shortcode;
		this.port = port;
		this.gcmProjectId = gcmProjectId;
		this.attemptCount = attemptCount;
		this.pending = pending;
	}

	String getProjectExternalId() {
		return projectExternalId;
	}

	public int getMethod() {
		return method;
	}

	public String getShortcode() {
		return shortcode;
	}

	public int getPort() {
		return port;
	}

	String getGcmProjectId() {
		return gcmProjectId;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
}
