package com.welrotec.gmcc.richclient.internal.storage;

/**
 * A sending entry: a JSON array of queued requests of one channel, waiting to be sent as one
 * batch.
 */
public final class ScheduleState {

	/**
	 * The record key. 0 for a new entry; the database assigns the key when the entry is stored.
	 */
	private final long id;

	/**
	 * The channel of the batched requests (1 is the feedback channel).
	 */
	private final int channel;

	/**
	 * The JSON array sent to the server.
	 */
	private final String data;

	/**
	 * Set while the entry waits for a sending round, cleared once a round has picked it up.
	 */
	private final boolean tick;

	/**
	 * The number of failed sending attempts.
	 */
	private int level;

	public ScheduleState(long id, int channel, String data, boolean tick, int level) {
		this.id = id;
		this.channel = channel;
		this.data = data;
		this.tick = tick;
		this.level = level;
	}

	public long getId() {
		return id;
	}

	public int getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}

	boolean isTick() {
		return tick;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
