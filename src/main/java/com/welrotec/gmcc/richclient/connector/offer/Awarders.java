/*
 * Serializable pair of name and ref, filled by Gson from the JSON keys name and ref or by the
 * constructor, and held in the awarders list of OfferDetails.
 */
package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Awarders implements Serializable{
	private static final long serialVersionUID = 2142223743986862082L;
	
	@SerializedName("name")
	private String name;

	@SerializedName("ref")
	private String ref;
	
	public Awarders(final String name, final String ref) {
		this.name=name;
		this.ref=ref;
	}
	
	public final String getName() {
		return name;
	}

	public final String getRef() {
		return ref;
	}
}
