/*
 * Five feedback event constants, ordered from push delivery through cancel.
 */
package com.welrotec.gmcctemplate.enums;

public enum GmccFeedback {
	PUSH_DELIVERED,
	CLICK,
	BUY,
	DOWNLOAD,
	CANCEL;
}
