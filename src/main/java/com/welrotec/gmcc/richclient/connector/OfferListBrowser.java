package com.welrotec.gmcc.richclient.connector;

import com.welrotec.gmcc.richclient.connector.response.OfferListResponse;

/**
 * Interface that allow pagination for requests that get List of offers.
 * <p>
 * If there is more offers available for your request, the return of your request will be {@link OfferOverviewListResponse} or {@link OfferDetailsListResponse} with next and previous, that can be requested to get more.
 */
public interface OfferListBrowser
{
	/**
	 * Get the next page associated to request.
	 * 
	 * @return Can be null if no next page, otherwise please be aware of returned object (Could be {@link OfferOverviewListResponse} or {@link OfferDetailsListResponse}.
	 * 
	 * @throws GMCCConnectorException
	 *           Raise if there is a problem trying to get next list of offers.
	 */
	public OfferListResponse next() throws GMCCConnectorException;
	
	/**
	 * Get the previous page associated to request.
	 * 
	 * @return Can be null if no previous page, otherwise please be aware of returned object (Could be {@link OfferOverviewListResponse} or {@link OfferDetailsListResponse}.
	 * @throws GMCCConnectorException
	 *           Raise if there is a problem trying to get previous list of offers.
	 */
	public OfferListResponse previous() throws GMCCConnectorException;
	
	/**
	 * Specify if there is a next page answer from server.
	 * 
	 * @return <code>True</code> if there is a next page. <code>False</code> otherwise.
	 */
	public boolean hasNext();
	
	/**
	 * Specify if there is a previous page answer from server.
	 * 
	 * @return <code>True</code> if there is a previous page. <code>False</code> otherwise.
	 */
	public boolean hasPrevious();
}
