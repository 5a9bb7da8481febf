package com.welrotec.gmcc.richclient.connector.item;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.response.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Define a container of {@link #listItem} return by different method that helps to manipulate and get offers.
 */
public final class ItemListResponse implements IResponse
{
    /**
     * Boolean that is <code>True</code> if you get the requested list of offer item. 
     */
    private boolean success;
    
    /**
     * Linked exception that helps you to determine what error is returned from Rich Client side, Http or from Server. Null if no exception occurred.
     */
    private GMCCError gmccError;
    
    /**
     * List of Offer item, can be null if you have any policies right to get this list.
     */
    private ArrayList listItem;
    
    /**
     * Constructor of the class. This constructor should not be used by Client.
     * <p>
     * Used to find out that you are allowed (or not) to use the {@link ItemListResponse}.
     * 
     * @param gmccError 
     *          Linked exception that helps you to determine what error was returned from Rich Client side, Http or from Server.
     */
    public ItemListResponse( GMCCError gmccError )
    {
        // The error form leaves listItem null, so getListItem() returns null whenever
        // isSuccessful() is false.
        this.success = false;
        this.gmccError = gmccError;
    }
    
    /**
     * Constructor of the class. This constructor should not be used by Client.
     * <p>
     * Used to return a list of items.
     * 
     * @param listItem 
     *          List of Offer item, can be null if you have any policies right to get this list.
     */
    public ItemListResponse( List<Item> listItem )
    {
        this.success = true;
        // The list is copied, so later changes to the caller's list do not reach this response.
        // gmccError stays null on success.
        this.listItem = new ArrayList<Item>( listItem ); 
    }
    
    /**
     * Get the {@link #success} boolean status.
     * 
     * 	@return {@link #success}
     */
    @Override
    public final boolean isSuccessful()
    {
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
     * Get the {@link #listItem} that can be empty if no items found, or null if any error occurs.
     * 
     * 	@return {@link #listItem}
     */
    public final List<Item> getListItem()
    {
        // Returns the stored copy itself, so a caller's changes alter this response's list.
        return listItem;
    }
}
