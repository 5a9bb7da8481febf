package com.welrotec.gmcc.richclient.connector.item;

import com.welrotec.gmcc.richclient.connector.offer.OfferDetails;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class represents a Offer history item.
 * 
 * An Item is an history Object of {@link Offer} manipulation done by the user.
 */
public final class ItemDetailled
{
    /**
     * The ID of the offer.
     */
    @SerializedName("id")
    private String id;
    /**
     * The URL of the offer.
     */
    @SerializedName("url")
    private String url;
    /**
     * The {@link Offer} Object linked to this Item Object.
     */
    @SerializedName("offer")
    private OfferDetails offer;
    /**
     * The status of this item. 
     */
    @SerializedName("status")
    private String status;
    /**
     * The value of the creation date of this offer item.
     */
    @SerializedName("createDate")
    private String createDate;
    /**
     * The value of the last date this offer item was updated.
     */
    @SerializedName("updateDate")
    private String updateDate;
    
    /**
     * Empty constructor of the class. This constructor is here to allow Gson to make Item instanciation.
     * <p>
     * This constructor should not be used by Client.
     * 
     */
    public ItemDetailled()
    {
        // Empty constructor for Gson to make Item round deserialization.
        // No client should use it.
    }
    
    /**
     * Constructor of the class. This constructor should not be used by Client.
     * 
     * @param id 
     * 					The ID of the offer.
     * @param url 
     * 					The URL of the offer.
     * @param offer 
     * 					The {@link OfferDetails} Object linked to this Item Object.
     * @param status 
     * 					The status of this item.
     * @param createDate 
     * 					The value of the creation date of this offer item.
     * @param updateDate 
     * 					The value of the last date this offer item was updated.
     */
    public ItemDetailled( String id, String url, OfferDetails offer, String status, String createDate, String updateDate )
    {
        this.id = id;
        this.url = url;
        this.offer = offer;
        this.status = status;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }
    
    public final String getId()
    {
        return id;
    }
    
    public final String getUrl()
    {
        return url;
    }
    
    /**
     * Returns the OfferDetails as stored, not an Offer.
     */
    public final OfferDetails getOffer()
    {
        return offer;
    }
    
    public final String getStatus()
    {
        return status;
    }
    
    /**
     * Null when createDate is missing or does not match the decoded pattern; the ParseException is
     * swallowed.
     */
    public final Date getCreateDate()
    {
        Date dateCreate = null;
        if ( createDate != null )
        {
            // A fresh SimpleDateFormat per call avoids sharing a formatter that is not
            // thread-safe. Locale.US fixes locale-dependent names.
            SimpleDateFormat originalDateFormat = new SimpleDateFormat(decodeText(0,0,0).intern(), Locale.US);
            try
            {
                dateCreate = originalDateFormat.parse( createDate );
            }
            catch ( ParseException e )
            {
                // Can't parse, parameter date format must be wrong.
            }
        }
        
        return dateCreate;
    }
    
    public final String getCreateDateToString()
    {
        return createDate;
    }
    
    /**
     * Same rules for updateDate: null when it is missing or unparseable.
     */
    public final Date getUpdateDate()
    {
        Date dateUpdate = null;
        if ( updateDate != null )
        {
            SimpleDateFormat originalDateFormat = new SimpleDateFormat(decodeText(0,0,0).intern(), Locale.US);
            try
            {
                dateUpdate = originalDateFormat.parse( updateDate );
            }
            catch ( ParseException e )
            {
                // Can't parse, parameter date format must be wrong.
            }
        }
        
        return dateUpdate;
    }
    
    public final String getUpdateDateToString()
    {
        return updateDate;
    }

    private final static byte[] encodedBytes = new byte[] { 4, 119, -75, 49, 9, 9, 9, -67, 41, 9, -23, 64, 9, -52, 54, -36, 42, 9, -5, 60, 9, -42, 66, 9, -67, 60, -42 };
    
    // Decodes the obfuscated pattern string held in encodedBytes.
    private static String decodeText(int a, int b, int c)
    {
        // Same scheme as in Item. Byte 0 is 121, and each next byte adds encodedBytes[k] - 9 for k
        // from 4 to 26, giving 24 bytes. Table bytes 0 to 3 are not read.
        byte[] iBytes = encodedBytes;
        int iDisp = 4;
        int i = 0;
        int iLen = 24;
        byte[]  oBytes = new byte[iLen];
        byte oVal =  (byte) ( 112 + 9 );
        oBytes[i++] = oVal;
        while( i != iLen )
        {
            // The int sum is narrowed back into the byte oVal, so values outside -128..127 wrap.
            oVal +=  iBytes[iDisp++] - 9;
            oBytes[i++] = oVal;
        }
        // Each byte becomes one char with a high byte of 0; no charset is applied.
        return new String(oBytes, 0);
    }
}
