package com.welrotec.gmcc.richclient.internal.storage2;

/**
 * The seeding record of a project: its state (10 active, 20 dormant, 30 terminated, 40 non
 * seeding) and the dormant id that identifies the device while it is not registered.
 */
public final class SeedingState {

	private final String externalId;

	private int state;

	private final String dormantId;

	/**
	 * @param externalId the project external id
	 * @param state the seeding state
	 * @param deviceId the dormant id, null when seeding is off
	 */
	public SeedingState(String externalId, int state, String deviceId) {
		this.externalId = externalId;
		this.state = state;
		this.dormantId = deviceId;
	}

	public String getExternalId() {
		return externalId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDormantId() {
		return dormantId;
	}
}
