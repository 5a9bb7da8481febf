package com.welrotec.gmcc.richclient.connector.item;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.response.IResponse;

/**
 * Define a container of {@link #item} that helps to manipulate and get it.
 */
public final class ItemResponse implements IResponse
{   
    /**
     * Boolean that is <code>True</code> if {@link #item} was correctly allocate. 
     */
    private boolean success;
    /**
     * Linked exception that helps you to determine what error is returned from Rich Client side, Http or from Server. Null if no exception occurred.
     */
    private GMCCError gmccError;
    /**
     * The item, can be null if you have any policies right to get it.
     */
    private Item item;
    
    /**
     * Constructor of the class. This constructor should not be used by Client.
     * <p>
     * Allow to return an item when all went perfectly.
     * 
     * @param item 
     * 			The {@link Item} 
     */
    public ItemResponse( Item item )
    {
        // gmccError stays null here. success is true even if the item passed in is itself null.
        this.success = true;
        this.item = item;
    }
    
    /**
     * Constructor of the class. This constructor should not be used by Client.
     * <p>
     * Used to return the error that prevent us to return the item.
     * 
     * @param gmccError 
     *          Linked exception that helps you to determine what error was returned from Rich Client side, Http or from Server.
     */
    public ItemResponse( GMCCError gmccError )
    {
        // item stays null, so getItem() returns null whenever isSuccessful() is false.
        this.success = false;
        this.gmccError = gmccError;
    }
        
    /**
     * Get the {@link #success} boolean status.
     * 
     * 	@return {@link #success}
     */
    @Override
    public final boolean isSuccessful()
    {
        // Set once by whichever constructor was used and never changed afterwards.
        return success;
    }
    
    /**
     * Get the {@link #gmccError} when an error occurs.
     * 
     * 	@return {@link #gmccError}
     */
    @Override
    public final GMCCError getGmccError()
    {
        return gmccError;
    }
    
    /**
     * Get the {@link #item} when success.
     * 
     * 	@return {@link #item}
     */
    public final Item getItem()
    {
        return item;
    }
}
