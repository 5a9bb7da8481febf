package com.welrotec.gmcc.richclient.connector;

import com.welrotec.gmcc.richclient.connector.offer.Awarders;
import com.welrotec.gmcc.richclient.connector.offer.Campaign;
import com.welrotec.gmcc.richclient.connector.offer.OfferDetails;
import com.welrotec.gmcc.richclient.connector.offer.OfferOverview;
import com.welrotec.gmcc.richclient.connector.offer.Option;
import com.welrotec.gmcc.richclient.connector.offer.Properties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a Offer.
 * <p>
 * A Offer is an offer provided by an Issuer that entitlement owner can claim. When the entitlement owner claims the offer, the offer is said to have been <code>Issued</code>
 * 
 * An Offer Object must be built using either an <code>OfferdDetails</code> Object or <code>OfferOverview</code> Object.
 */
public class Offer implements Serializable
{
	/**
	 * Class Serial ID.
	 */
	private static final long	serialVersionUID	= 7517833883570629892L;
	
	/**
	 * The ID of the offer.
	 */
	@SerializedName("id")
	private String						id;
	/**
	 * The URL of the offer.
	 */
	@SerializedName("url")
	private String						url;
	/**
	 * The name of the offer.
	 */
	@SerializedName("name")
	private String						name;
	/**
	 * The start date of the offer.
	 */
	@SerializedName("startDate")
	private Date							startDate;
	/**
	 * The end date of the offer.
	 */
	@SerializedName("endDate")
	private Date							endDate;
	/**
	 * The type of the offer.
	 */
	@SerializedName("type")
	private String						type;
	/**
	 * The short description of the offer.
	 */
	@SerializedName("shortDesc")
	private String						shortDesc;
	/**
	 * The thumbnail of the offer.
	 */
	@SerializedName("thumbnail")
	private String						thumbnail;
	/**
	 * The list of {@link Campaign} of the offer.
	 */
	@SerializedName("campaigns")
	private ArrayList					campaigns;
	/**
	 * The list of {@link Option} of the offer.
	 */
	@SerializedName("options")
	private ArrayList					options;
	/**
	 * The additional info of the offer.
	 */
	private AdditionalInfo		additionalInfo;
	
	/**
	 * The empty constructor of the class. Should not be used by client of the class.
	 */
	public Offer()
	{
	}
	
	/**
	 * The advanced constructor of the class. Build a Offer object based on the given {@link OfferDetails}.
	 * 
	 * @param offerDetails
	 *          {@link OfferDetails} of the offer.
	 */
	public Offer( OfferDetails offerDetails )
	{
		// Every getter on offerDetails is read here, so offerDetails must not be null. Its
		// getDetails() and getArtwork() results must also be non-null, or the constructor throws
		// NullPointerException.
		this.id = offerDetails.getId();
		this.url = offerDetails.getUrl();
		this.name = offerDetails.getName();
		this.startDate = offerDetails.getStartDate();
		this.endDate = offerDetails.getEndDate();
		this.type = offerDetails.getType();
		this.shortDesc = offerDetails.getDetails().getShortDesc();
		this.thumbnail = offerDetails.getDetails().getArtwork().getThumbnail();
		// Campaigns are copied into a new list, so later changes to the source list do not show
		// here. The source list must not be null, because the ArrayList copy constructor rejects
		// null.
		this.campaigns = new ArrayList<Campaign>( offerDetails.getCampaignList() );
		// Options are optional. When the source has none, options stays null and getOptionList()
		// returns null rather than an empty list.
		if ( offerDetails.getOptionList() != null )
		{
			this.options = new ArrayList<Option>( offerDetails.getOptionList() );
		}
		// This is the only constructor that fills additionalInfo. As an inner class instance, it
		// is tied to this Offer through Offer.this.
		this.additionalInfo = new AdditionalInfo( offerDetails );
	}
	
	/**
	 * The advanced constructor of the class. Build a Offer object based on the given {@link OfferOverview}.
	 * 
	 * @param offerOverview
	 *          {@link OfferOverview} of the offer.
	 */
	public Offer( OfferOverview offerOverview )
	{
		// This uses the same field mapping as the OfferDetails constructor, with the same non-null
		// requirements on offerOverview, its details and its artwork.
		this.id = offerOverview.getId();
		this.url = offerOverview.getUrl();
		this.name = offerOverview.getName();
		this.startDate = offerOverview.getStartDate();
		this.endDate = offerOverview.getEndDate();
		this.type = offerOverview.getType();
		this.shortDesc = offerOverview.getDetails().getShortDesc();
		this.thumbnail = offerOverview.getDetails().getArtwork().getThumbnail();
		this.campaigns = new ArrayList<Campaign>( offerOverview.getCampaignList() );
		if ( offerOverview.getOptionList() != null )
		{
			this.options = new ArrayList<Option>( offerOverview.getOptionList() );
		}
		// An overview carries no extra detail, so getAdditionalInfo() returns null for offers
		// built this way and callers must check before use.
		this.additionalInfo = null;
	}
	
	/**
	 * Get the ID of the offer.
	 * 
	 * @return The offer's ID.
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Get the URL of the offer.
	 * 
	 * @return The offer's URL.
	 */
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * Get the name of the offer.
	 * 
	 * @return The offer's name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Get the start date of the offer.
	 * 
	 * @return The offer's start date.
	 */
	public Date getStartDate()
	{
		return startDate;
	}
	
	/**
	 * Get the end date of the offer.
	 * 
	 * @return The offer's end date.
	 */
	public Date getEndDate()
	{
		return endDate;
	}
	
	/**
	 * Get the type of the offer.
	 * 
	 * @return The offer's type.
	 */
	public String getType()
	{
		return type;
	}
	
	/**
	 * Get the short description of the offer.
	 * 
	 * @return The offer's short description.
	 */
	public String getShortDesc()
	{
		return shortDesc;
	}
	
	/**
	 * Get the thumbnail of the offer.
	 * 
	 * @return The offer's thumbnail.
	 */
	public String getThumbnail()
	{
		return thumbnail;
	}
	
	/**
	 * Get the list of {@link Campaign} of the offer.
	 * 
	 * @return The offer's list of {@link Campaign}.
	 */
	public List<Campaign> getCampaignList()
	{
		// Returns the stored list itself, not a copy, so a caller's changes alter this offer. The
		// raw ArrayList is handed out as List<Campaign> without a check, so its element type
		// depends on how it was filled.
		return campaigns;
	}
	
	/**
	 * Get the list of {@link Option} of the offer.
	 * 
	 * @return The offer's list of {@link Option}.
	 */
	public List<Option> getOptionList()
	{
		// Null when the source had no option list; otherwise the stored list itself, not a copy.
		return options;
	}
	
	/**
	 * Get the additional info of the offer.
	 * 
	 * @return The offer's additional info.
	 */
	public AdditionalInfo getAdditionalInfo()
	{
		// Null for offers built from an OfferOverview or through the empty constructor.
		return additionalInfo;
	}
	
	/**
	 * This class represents an offer with more details. It use more data than the basic {@link Offer} in order to be used in details view.
	 * 
	 */
	public class AdditionalInfo implements Serializable
	{
		/**
		 * Class Serial ID.
		 */
		private static final long	serialVersionUID	= -311830998497715762L;
		/**
		 * Reference on the {@link Offer} linked to this {@link AdditionalInfo} instance.
		 */
		private Offer							offer;
		/**
		 * The reference of the offer.
		 */
		@SerializedName("ref")
		private String						ref;
		/**
		 * Specify if auto redemption is enable for the offer.
		 */
		@SerializedName("autoRedeem")
		private boolean						autoRedeem;
		/**
		 * The issuer reference of the offer.
		 */
		@SerializedName("issuerRef")
		private String						issuerRef;
		/**
		 * The list of {@link Awarders} of the offer.
		 */
		@SerializedName("awarders")
		private ArrayList					awarders;
		/**
		 * The customized info of the offer.
		 */
		@SerializedName("customizedInfo")
		private String						customizedInfo;
		/**
		 * The fullscreen of the offer.
		 */
		@SerializedName("fullscreen")
		private String						artwork;
		/**
		 * The long description of the offer.
		 */
		@SerializedName("longDesc")
		private String						longDesc;
		/**
		 * The term of the offer.
		 */
		@SerializedName("term")
		private String						term;
		/**
		 * The list of categorie id of the offer.
		 */
		@SerializedName("categories")
		private int[]							categories;
		/**
		 * The list of {@link Properties} of the offer.
		 */
		@SerializedName("properties")
		private Properties				properties;
		
		/**
		 * The empty constructor of the class. Should not be used by client of the class.
		 */
		public AdditionalInfo()
		{
			// Every constructor here binds the offer field to the enclosing Offer. Serializing an
			// instance therefore also writes that Offer.
			this.offer = Offer.this;
		}
		
		/**
		 * The advanced constructor of the class. Build a Offer object based on the given {@link OfferDetails}.
		 * 
		 * @param offerDetails
		 *          {@link OfferDetails} of the offer.
		 */
		public AdditionalInfo( OfferDetails offerDetails )
		{
			this.offer = Offer.this;
			this.ref = offerDetails.getRef();
			this.autoRedeem = offerDetails.getAutoRedeem();
			this.issuerRef = offerDetails.getIssuerRef();
			// Awarders are copied, so the source awarder list must not be null.
			this.awarders = new ArrayList<Awarders>( offerDetails.getAwarders() );
			this.customizedInfo = offerDetails.getCustomizedInfo();
			// The fullscreen artwork is kept in the artwork field, but it is still read and
			// written under the JSON key "fullscreen".
			this.artwork = offerDetails.getDetails().getArtwork().getFullscreen();
			this.longDesc = offerDetails.getDetails().getLongDesc();
			this.term = offerDetails.getDetails().getTerm();
			// The categories array is shared with offerDetails, not copied.
			this.categories = offerDetails.getCategories();
			// Properties are built from the whole OfferDetails rather than taken from one of its
			// fields.
			this.properties = new Properties( offerDetails );
		}
		
		/**
		 * Get the reference of the offer.
		 * 
		 * @return The offer's reference.
		 */
		public String getRef()
		{
			return ref;
		}
		
		/**
		 * Get if auto redemption is enable for the offer.
		 * 
		 * @return <code>True</code> if auto redemption is enable, else <code>False</code>.
		 */
		public boolean getAutoRedeem()
		{
			return autoRedeem;
		}
		
		/**
		 * Get the issuer reference of the offer.
		 * 
		 * @return The offer's issuer reference.
		 */
		public String getIssuerRef()
		{
			return issuerRef;
		}
		
		/**
		 * Get the list of {@link Awarders} of the offer.
		 * 
		 * @return The offer's list of {@link Awarders}.
		 */
		public List<Awarders> getAwarders()
		{
			// Unlike the Offer list getters, this returns a fresh copy on each call, so callers
			// cannot change the stored awarders.
			return new ArrayList<Awarders>( awarders );
		}
		
		/**
		 * Get the customized info of the offer.
		 * 
		 * @return The offer's customized info.
		 */
		public String getCustomizedInfo()
		{
			return customizedInfo;
		}
		
		/**
		 * Get the fullscreen of the offer.
		 * 
		 * @return The offer's fullscreen.
		 */
		public String getArtwork()
		{
			return artwork;
		}
		
		/**
		 * Get the long description of the offer.
		 * 
		 * @return The offer's long description.
		 */
		public String getLongDesc()
		{
			return longDesc;
		}
		
		/**
		 * Get the term of the offer.
		 * 
		 * @return The offer's term.
		 */
		public String getTerm()
		{
			return term;
		}
		
		/**
		 * Get the list of categorie id of the offer.
		 * 
		 * @return The offer's list of categorie.
		 */
		public int[] getCategories()
		{
			// Returns the stored array itself, so writes to it change this instance.
			return categories;
		}
		
		/**
		 * Get the list of {@link Properties} of the offer.
		 * 
		 * @return The offer's list of {@link Properties}.
		 */
		public Properties getProperties()
		{
			return properties;
		}
	}
}
