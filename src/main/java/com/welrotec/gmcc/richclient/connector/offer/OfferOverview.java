/*
 * Holds a summary of one offer, with fields filled from JSON keys named by the SerializedName
 * annotations. Start and end dates stay as raw strings and become Date objects only when a getter
 * parses them, using a pattern that decodeString builds from the byte table. The nested Details
 * and Artwork types carry the short description and thumbnail.
 */
package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class OfferOverview {
	@SerializedName("id")
	private String id;

	@SerializedName("url")
	private String url;

	@SerializedName("name")
	private String name;
	
	@SerializedName("startDate")
	private String startDate;

	@SerializedName("endDate")
	private String endDate;

	@SerializedName("type")
	private String type;

	@SerializedName("details")
	private Details details;

	@SerializedName("campaigns")
	private ArrayList campaigns;

	@SerializedName("options")
	private ArrayList options;

	/**
	 * Campaigns and options are copied into new lists, so later changes to the caller's lists do
	 * not reach this object. A null list argument throws NullPointerException.
	 */
	public OfferOverview(
			final String id,
			final String url,
			final String name,
			final String startDate,
			final String endDate,
			final String type,
			final Details details,
			final List<Campaign> campaigns,
			final List<Option> options) {
		this.id=id;
		this.url=url;
		this.name=name;
		this.startDate=startDate;
		this.endDate=endDate;
		this.type=type;
		this.details=details;
		this.campaigns=new ArrayList(campaigns);
		this.options=new ArrayList(options);
	}
	
	public final String getId() {
		return id;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getName() {
		return name;
	}

	public final Date getStartDate() {
		// A new formatter is made per call because SimpleDateFormat keeps mutable state. Locale.US
		// fixes parsing regardless of device locale. Unparseable text gives null, and trailing
		// characters after a match are ignored. Missing text gives null.
		SimpleDateFormat formatter = new SimpleDateFormat(OfferOverview.decodeString(0, 0, 0).intern(), Locale.US);

		Date date = null;
		try {
			if (startDate != null)
				date = formatter.parse(startDate);
		} catch (ParseException ex) {

		}
		return date;
	}

	/**
	 * Parses with the same pattern and rules as getStartDate, so missing or unparseable text gives
	 * null.
	 */
	public final Date getEndDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(OfferOverview.decodeString(0, 0, 0).intern(), Locale.US);

		Date date = null;
		try {
			if (endDate != null)
				date = formatter.parse(endDate);
		} catch (ParseException ex) {

		}
		return date;
	}

	public final String getType() {
		return type;
	}
	
	public final Details getDetails() {
		return details;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object.
	 */
	public final List<Campaign> getCampaignList() {
		return campaigns;
	}

	public final List<Option> getOptionList() {
		return options;
	}
	
	public class Details {
		@SerializedName("shortDesc")
		private String shortDesc;

		@SerializedName("artworks")
		private Artwork artwork;

		public Details(
				final String shortDesc,
				final Artwork artwork) {
			this.shortDesc=shortDesc;
			this.artwork=artwork;
		}

		/**
		 * Get shortDesc
		 * @return shortDesc
		 */
		public String getShortDesc() {
			return shortDesc;
		}

		public Artwork getArtwork() {
			return artwork;
		}

		public class Artwork {
			@SerializedName("thumbnail")
			private String thumbnail;

			public Artwork(final String thumbnail, final String fullscreen) {
				this.thumbnail=thumbnail;
			}

			public String getThumbnail() {
				return thumbnail;
			}
		}
	}
	
	private static final byte[] encodedData = new byte[]
	 {
	   124, -30,
	   10, -117,
	   9, 9,
	   9, -67,
	   41, 9,
	   -23, 64, 9,
	   -52, 54, -36,
	   42, 9, -5,
	   60, 9,
	   -42, 66,
	   9, -67,
	   60, -42
	 };

	/**
	 * Builds exactly 24 bytes. The first is a fixed starting value, and each next byte adds the
	 * next table entry minus 9 to the previous one. Reading starts at table index 4, so the first
	 * four entries are skipped.
	 */
	private static String decodeString(final int seed, final int contain, final int off) {
	     final byte[] constant = encodedData;
	     int on = -1;
	     int bt = 4;
	     int by = 12 * 10 + 1;
	     final byte[] chars = new byte[24];
	     while (true) {
	           chars[++on] = (byte) by;
	           // Stops after the 24th byte, so the table is read only up to index 26 and the array
	           // is never overrun.
	           if (on == 23) {
	                 break;
	           }
	           by += constant[bt++];
	           by -= 9;
	     }
	     // This String constructor uses 0 as the high byte, so each byte becomes one character
	     // holding its low 8 bits.
	     return new String(chars, 0);
	 }
}
