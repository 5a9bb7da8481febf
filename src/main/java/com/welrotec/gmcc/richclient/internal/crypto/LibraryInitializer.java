package com.welrotec.gmcc.richclient.internal.crypto;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Prepares the library before its first use: registers the SpongyCastle security provider ("SC")
 * that the authentication crypto asks for.
 */
public final class LibraryInitializer {

	private LibraryInitializer() {
	}

	/**
	 * Registers the provider once; later calls find it registered and do nothing.
	 */
	public static synchronized void initialize() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
