/*
 * Checked exception with a message, thrown when a JavaScript callback cannot be queued.
 */
package com.welrotec.gmcc.richclient.htmloffer;

public class GMCCHtmlOfferException extends Exception {

	private static final long serialVersionUID = -2124272483786166801L;

	GMCCHtmlOfferException(String string) {
		super(string);
	}
}
