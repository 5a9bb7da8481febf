/*
 * Checked exception for cryptographic failures; its constructors are package-private, so only code
 * in this package can create it.
 */
package com.welrotec.gmcc.richclient.internal.crypto;

public final class CryptoException extends Exception {

	CryptoException(String message) {
		super(message);
	}

	CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

}
