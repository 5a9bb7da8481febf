package com.welrotec.gmcc.richclient.internal.cache;

/**
 * Raised when the image cache cannot be set up, read or written.
 */
public final class ImageCacheException extends Exception {
	private static final long serialVersionUID = 3370219458310537117L;

	ImageCacheException(String message) {
		super(message);
	}

	ImageCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
