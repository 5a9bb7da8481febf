package com.welrotec.gmcc.richclient.internal.marker;

import android.os.SystemClock;

/**
 * Marks the start of a registration attempt: the time since boot at which it was made.
 */
public final class Marker {

	private final long startTime;

	public Marker() {
		this.startTime = SystemClock.elapsedRealtime();
	}
}
