/*
 * Names the key algorithms that certificate verification can build public keys for.
 */
package com.welrotec.gmcc.richclient.internal.crypto;

public enum Algorithm {
	ECDSA, RSA
}
