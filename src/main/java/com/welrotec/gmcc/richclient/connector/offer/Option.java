/*
 * Serializable, Gson-mapped option entry of an offer, holding an int id, a code, a double price
 * and a description read from the JSON key desc; the values are set only by the constructor.
 */
package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Option implements Serializable{
	private static final long serialVersionUID = 8286837984092475806L;
	
	@SerializedName("id")
	private int id;

	@SerializedName("code")
	private String code;

	/**
	 * A double holds decimal amounts such as 0.1 only approximately, so round before comparing or
	 * displaying.
	 */
	@SerializedName("price")
	private double price;
	
	@SerializedName("desc")
	private String description;
	
	public Option(final int id, final String code, final double price,final String description) {
		this.id=id;
		this.code=code;
		this.price=price;
		this.description=description;
	}

	public final int getId() {
		return id;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final double getPrice() {
		return price;
	}
	
	public final String getDescription() {
		return description;
	}
}
