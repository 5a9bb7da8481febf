package com.welrotec.gmcc.richclient.communication;

/**
 * Defines methods to allow the client to be replaced.
 * 
 * 
 */
public interface CommunicationClient {


  /**
   * Executes the request.
   * 
   * @param request the request to execute
   * @return the response
   * @throws CommunicationClientException if an error occured during execution of the request
   * 
   */
  public Response execute( Request request ) throws CommunicationClientException;

}
