package com.welrotec.gmcc.richclient.internal.marker;

/**
 * Marks the start of a registration attempt. SeedManager makes one before each attempt; it holds
 * nothing.
 */
public final class Marker {
}
