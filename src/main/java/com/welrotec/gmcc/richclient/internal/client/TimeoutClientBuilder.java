package com.welrotec.gmcc.richclient.internal.client;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientBuilder;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;

/**
 * TimeoutClientBuilder implements the CommunicationClientBuilder interface and is used to
 * build CommunicationClient with specific values for connection and read timeout.
 *
 */
final class TimeoutClientBuilder implements CommunicationClientBuilder {

	private int readTimeout;
	private int connectTimeout;
	private HttpConnectionClient httpClient;
	private HttpsConnectionClient httpsClient;
	
	/**
	 * Create a TimeoutClientBuilder with the specified read connection timeout in millisecond.
	 * The timeout value must not be negative.
	 * @param connectTimeout - the connection timeout for the connection client in millisecond.
	 * @param readTimeout - the timeout used when reading on the input stream of
	 *                      a connection in millisecond.
	 * @throws InvalidTimeoutException in case any of the timeout values is  negative.
	 * 
	 */
	TimeoutClientBuilder(int connectTimeout, int readTimeout) throws InvalidTimeoutException{
		// Zero is accepted, and HttpURLConnection treats a zero timeout as no timeout at all.
		if(readTimeout < 0 || connectTimeout < 0)
			throw new InvalidTimeoutException("Timeout should not have negativ value.");
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
	}

    /**
     * Method to create the default CommunicationClient that supports both HTTP and HTTPS protocols.
     * @return the default CommunicationClient 
     */
	@Override
	public final CommunicationClient buildCommunicationClient()  {
		// Each call returns a new client. The field only keeps the most recently built one.
		httpsClient =  new HttpsConnectionClient(readTimeout, connectTimeout);
		return httpsClient;		 
	}

	
	 /**
     * Method to create the CommunicationClient supporting the protol specified
     * @param type the CommunicationClientType to build CommunicationClient objects.
     * @return the CommunicationClient using the protocol or the default CommunicationClient
     * if the specified type is not supported. 
     */
	@Override
	public final CommunicationClient buildCommunicationClient(CommunicationClientType type) {	    
		if(type != null)
			switch (type) {
			case HTTP:
				// Clients take the read timeout first, which is the reverse of this builder's
				// constructor.
				httpClient = new HttpConnectionClient(readTimeout, connectTimeout);
				return httpClient;
			case HTTPS:
			    httpsClient = new HttpsConnectionClient(readTimeout, connectTimeout);
				return httpsClient;
			default:
				//No CommunicationClient supporting this type : Return default client.
			}		
		// Type not supported
		httpsClient = new HttpsConnectionClient(readTimeout, connectTimeout);
		return httpsClient;
	}
	

	final class InvalidTimeoutException extends Exception{
		  InvalidTimeoutException(String msg){
		      super(msg); 
		  }
	}
}
