package com.welrotec.gmcc.richclient.communication;

import com.welrotec.gmcc.richclient.internal.client.ClientProvider;

/**
 * Client factory is used to get instance of http clients to be used across the components
 * 
 * 
 */
public class CommunicationClientFactory {


  /**
   * Singleton
   */
  private static final CommunicationClientFactory instance = new CommunicationClientFactory();

  /**
   * Internal delegate to ClientProvider
   */
  private ClientProvider delegate = ClientProvider.getInstance();


  /**
   * Private to enforce the singleton.
   */
  private CommunicationClientFactory() {}


  /**
   * @return the instance
   */
  public static CommunicationClientFactory getInstance() {
    // Created eagerly at class load, so every caller gets the same factory and the same delegate.
    return instance;
  }

  /**
   * Returns the default instance HTTP Client
   * 
   * @return the http client
   * 
   */
  public CommunicationClient createCommunicationClient() {
    // Both create methods leave the choice of builder to ClientProvider, so a custom builder set
    // below changes what they return.
    return delegate.createDefaultClient();
  }

  /**
   * Returns the specified instance of the HTTP Client
   * 
   * @param type the type of Client
   * @return the HTTP Client
   * 
   */
  public CommunicationClient createCommunicationClient( CommunicationClientType type ) {
    return delegate.createClient( type );
  }

  /**
   * @see ClientProvider#resetCustomBuilder()
   */
  public void removeCustomBuilder() {
    delegate.resetCustomBuilder();
  }

  /**
   * @see ClientProvider#setCustomBuilder(CommunicationClientBuilder)
   */
  public void setCustomClientBuilder( CommunicationClientBuilder builder ) {
    delegate.setCustomBuilder( builder );
  }

}
