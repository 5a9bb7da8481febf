package com.welrotec.gmcc.richclient.communication;

/**
 * Defines methods to allow the client builder to be replaced.
 * 
 * 
 */
public interface CommunicationClientBuilder {

  /**
   * Builds a default client.
   * 
   * @return the default client.
   * 
   */
  public CommunicationClient buildCommunicationClient();

  /**
   * Builds a communication client of a specific type.
   * 
   * @param type the type of client to build
   * @return the client of the specified type.
   * 
   */
  public CommunicationClient buildCommunicationClient( CommunicationClientType type );

}
