package com.welrotec.gmcc.richclient.internal.storage;

import java.util.Date;

/**
 * The keep-alive schedule: the poll interval, whether a poll may be sent now, and the time of the
 * next scheduled poll.
 */
public final class KeepAliveConfig {

	private final long interval;
	private boolean enabled;
	private final Date schedule;

	/**
	 * @param intervalMs the poll interval in milliseconds
	 * @param enabled whether a poll may be sent before the scheduled time
	 * @param schedule the time of the next poll, null when none is scheduled
	 */
	public KeepAliveConfig(long intervalMs, boolean enabled, Date schedule) {
		this.interval = intervalMs;
		this.enabled = enabled;
		this.schedule = schedule;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Date getSchedule() {
		return schedule;
	}
}
