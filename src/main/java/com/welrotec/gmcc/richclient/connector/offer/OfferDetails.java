package com.welrotec.gmcc.richclient.connector.offer;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class OfferDetails {
	@SerializedName("id")
	private String id;

	@SerializedName("url")
	private String url;

	@SerializedName("name")
	private String name;
	
	@SerializedName("ref")
	private String ref;
	
	@SerializedName("autoRedeem")
	private boolean autoRedeem;
	
	@SerializedName("issuerRef")
	private String issuerRef;

	@SerializedName("awarders")
	private List<Awarders> awarders;

	@SerializedName("startDate")
	private String startDate;

	@SerializedName("endDate")
	private String endDate;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("customizedInfo")
	private String customizedInfo;
	
	@SerializedName("details")
	private Details details;
	
	@SerializedName("categories")
	private int[] categories;

	@SerializedName("campaigns")
	private ArrayList campaigns;

	@SerializedName("options")
	private ArrayList options;

	@SerializedName("properties")
	private Properties properties;
	
	/**
	 * Gson uses this constructor when present. Keys missing from the JSON leave fields null, false
	 * or 0.
	 */
	public OfferDetails() {		
	}
	
	public OfferDetails(
			final String id,
			final String url,
			final String name,
			final String ref,
			final boolean autoRedeem,
			final String issuerRef,
			final List<Awarders> awarders,
			final String startDate,
			final String endDate,
			final String type,
			final String customizedInfo,
			final Details details,
			final List<Campaign> campaigns,
			final int[] categories,
			final List<Option> options,
			final Properties properties) {
		this.id=id;
		this.url=url;
		this.name=name;
		this.ref=ref;
		this.autoRedeem=autoRedeem;
		this.issuerRef=issuerRef;
		// awarders is kept by reference, so later changes to the caller's list show up here.
		this.awarders=awarders;
		this.startDate=startDate;
		this.endDate=endDate;
		this.type=type;
		this.customizedInfo=customizedInfo;
		this.details=details;
		this.categories=categories;
		// Both lists are copied. A null campaigns or options argument throws NullPointerException.
		this.campaigns=new ArrayList(campaigns);
		this.options=new ArrayList(options);
		this.properties=properties;
	}
	
	/**
	 * Get Id
	 * @return Id
	 */
	public final String getId() {
		return id;
	}
	
	/**
	 * Get Url
	 * @return Url
	 */
	public final String getUrl() {
		return url;
	}
	
	/**
	 * Get Name
	 * @return Name
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Get Ref
	 * @return Ref
	 */
	public final String getRef() {
		return ref;
	}
	
	/**
	 * Get AutoRedeem status
	 * @return AutoRedeem
	 */
	public final boolean getAutoRedeem() {
		return autoRedeem;
	}
	
	/**
	 * Get IssuerRef
	 * @return IssuerRef
	 */
	public final String getIssuerRef() {
		return issuerRef;
	}
	
	/**
	 * Get Awarders list
	 * @return Awarders list
	 */
	public final List<Awarders> getAwarders() {
		// Returns a copy, so callers cannot change the stored list. An offer without awarders
		// gives an empty list.
		return awarders == null ? new ArrayList<Awarders>() : new ArrayList(awarders);
	}

	/**
	 * Get Start date
	 * @return Start date
	 */
	public final Date getStartDate() {
		// A new formatter is made per call because SimpleDateFormat keeps mutable state. Locale.US
		// keeps parsing independent of the device locale. decodeString ignores its arguments, so
		// the pattern is always the same.
		SimpleDateFormat formatter = new SimpleDateFormat(OfferDetails.decodeString(0, 0,0).intern(), Locale.US);
		
		Date date = null;
		try {
			// parse need not consume the whole text, so trailing characters are ignored.
			// Unparseable or missing text gives null.
			if (startDate != null)
				date = formatter.parse(startDate);
		} catch (ParseException ex) {
			
		}
		return date;
	}
	
	/**
	 * Get End date
	 * @return End date
	 */
	public final Date getEndDate() {
		// Parses the same way as getStartDate.
		SimpleDateFormat formatter = new SimpleDateFormat(OfferDetails.decodeString(0, 0,0).intern(), Locale.US);
		
		Date date = null;
		try {
			if (endDate != null)
				date = formatter.parse(endDate);
		} catch (ParseException ex) {
			
		}
		return date;
	}
	
	/**
	 * Get Type
	 * @return Type
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * Get CustomizedInfo
	 * @return CustomizedInfo
	 */
	public final String getCustomizedInfo() {
		return customizedInfo;
	}
	
	/**
	 * Get Details
	 * @return Details
	 */
	public final Details getDetails() {
		return details;
	}
	
	/**
	 * Get Categories
	 * @return Categories
	 */
	public final int[] getCategories() {
		return categories;
	}
	
	/**
	 * Get Campaigns list
	 * @return Campaigns list
	 */
	public final List<Campaign> getCampaignList() {
		// Returns the stored list itself rather than a copy as getAwarders does, so callers'
		// changes affect this object.
		return campaigns;
	}

	/**
	 * Get options list
	 * @return options list
	 */
	public final List<Option> getOptionList() {
		return options;
	}
	
	/**
	 * Get Properties
	 * @return Properties
	 */
	public final Properties getProperties() {
		return properties;
	}
	
	/**
	 * Non-static inner class: constructing it from outside needs an enclosing instance, as in
	 * offer.new Details(...). The same applies to Artwork within Details.
	 */
	public class Details {
		@SerializedName("shortDesc")
		private String shortDesc;
		
		@SerializedName("longDesc")
		private String longDesc;
		
		@SerializedName("artworks")
		private Artwork artworks;
		
		@SerializedName("term")
		private String term;
		
		public Details(
				final String shortDesc,
				final String longDesc,
				final String term,
				final Artwork artworks) {
			this.shortDesc=shortDesc;
			this.longDesc=longDesc;
			this.term=term;
			this.artworks=artworks;
		}

		/**
		 * Get shortDesc
		 * @return shortDesc
		 */
		public String getShortDesc() {
			return shortDesc;
		}
		
		/**
		 * Get longDesc
		 * @return longDesc
		 */
		public String getLongDesc() {
			return longDesc;
		}
		
		/**
		 * Get artworks
		 * @return artworks
		 */
		public Artwork getArtwork() {
			return artworks;
		}
		
		/**
		 * Get term
		 * @return term
		 */
		public String getTerm() {
			return term;
		}
		
		public class Artwork {
			@SerializedName("thumbnail")
			private String thumbnail;

			@SerializedName("fullscreen")
			private String fullscreen;
			
			public Artwork(final String thumbnail, final String fullscreen) {
				this.thumbnail=thumbnail;
				this.fullscreen=fullscreen;
			}

			public String getThumbnail() {
				return thumbnail;
			}
			
			public String getFullscreen() {
				return fullscreen;
			}
		}
	}
	
	private static final byte[] encodedData = new byte[]
	 {
	   2, -42, -97,
	   -102, 9,
	   9, 9,
	   -67, 41,
	   9, -23,
	   64, 9,
	   -52, 54,
	   -36, 42,
	   9, -5,
	   60, 9,
	   -42, 66,
	   9, -67,
	   60, -42
	 };

	/**
	 * All three parameters are ignored, so every call yields the same 24 bytes. Each byte after
	 * the first adds encodedData[bt] - 9, with bt running from 4 to 26, the last index of the
	 * 27-entry table. Shrinking the table would throw ArrayIndexOutOfBoundsException.
	 */
	private static String decodeString(final int seed, final int contain,final int off) {
	     final byte[] constant = encodedData;
	     final byte[] chars = new byte[24];
	     int on = -1;
	     int bt = 4;
	     int by = 12 * 10 + 1;
	     while (true) {
	           chars[++on] = (byte) by;
	           if (on == 24 - 1) {
	                 break;
	           }
	           by += constant[bt++];
	           by -= 9;
	     }
	     return new String(chars, 0);
	 }
}
