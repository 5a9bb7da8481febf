package com.welrotec.gmcc.richclient.internal.storage;

/**
 * One request waiting in the queue: a JSON object and the channel it is sent on (1 is the
 * feedback channel).
 */
public final class QueuedItem {

	private final long id;
	private final int channel;
	private final String data;

	/**
	 * A new item; the database gives it its id when it is stored.
	 */
	public QueuedItem(int channel, String data) {
		this(0L, channel, data);
	}

	QueuedItem(long id, int channel, String data) {
		this.id = id;
		this.channel = channel;
		this.data = data;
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
}
