package com.welrotec.gmcc.richclient.internal.push;

/**
 * A pushed message as read from the push channel: for an offer push, the title holds the offer id
 * and the body the campaign id.
 */
public final class PushMessage {

	private final String title;
	private final String body;

	PushMessage(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
