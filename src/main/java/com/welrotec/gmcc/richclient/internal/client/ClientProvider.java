package com.welrotec.gmcc.richclient.internal.client;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientBuilder;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;

/**
 * The Client Provider is used to provide the RichClient implementation of
 * CommunicationClient to perform request and response.
 * The default client is build using {@link TimeoutClientBuilder} with 
 * default settings. The default timeout value are  of 5000 milliseconds.
 * ClientProvider support the use of custom CommunicationClient
 * provided by the application using the method {@link #setCustomBuilder(CommunicationClientBuilder)}
 * 
 *
 */
public final class ClientProvider {

	private CommunicationClientBuilder defaultBuilder;
	private CommunicationClientBuilder customBuilder;	
	
	private static final ClientProvider instance = new ClientProvider();
	private ClientProvider(){
		try {
			// Built before the config is read so that a fixed 5000/5000 ms builder always exists,
			// even when the configured timeouts are rejected below.
			defaultBuilder = new TimeoutClientBuilder(5000, 5000);
			final AppConfig appconfig = AppConfig.getInstance();
			
			//Get config timeout if configurate
			int connectTimeout = 5000;
			int readTimeout = 5000;
			// A missing or empty config value keeps the 5000 ms default, as does one that is not a
			// number (caught below); a value of "10000" gives a 10 second timeout.
			String timeOutStr = appconfig.getValue(ConfigKey.connect_timeout);
			if(timeOutStr != null && timeOutStr.length() != 0){
				connectTimeout = Integer.parseInt(timeOutStr);
			}
			timeOutStr = appconfig.getValue(ConfigKey.read_timeout);
			if(timeOutStr != null && timeOutStr.length() != 0){
				readTimeout = Integer.parseInt(timeOutStr);
			}
			// A negative configured timeout is rethrown and caught below, so customBuilder stays
			// null and every create method falls back to defaultBuilder.
			try {
				customBuilder = new TimeoutClientBuilder(connectTimeout, readTimeout);
			} catch (TimeoutClientBuilder.InvalidTimeoutException e) {
				throw new ClientProviderException(e.getMessage(), e);
			} 	
		} catch (TimeoutClientBuilder.InvalidTimeoutException e) {
		}
		catch(ClientProviderException e) {		    
		}
		catch(NumberFormatException e) {
		}
	}
	
	/**
	 * Single shared instance; its builders are set once when the class loads.
	 */
	public static ClientProvider getInstance(){
		return instance;
	}
	
	/**
	 * Creates a RichClient specific CommunicationClient of the specified type.
	 * @param type HTTP for an HTTP client, 
	 *        HTTPS for an HTTPS client.
	 * @return an instance of CommunicationClient for the requested type
	 * if type is null or the type is not supported, the default client will be returned.
	 */
	public final CommunicationClient createClient(CommunicationClientType type){
		CommunicationClient client = null;
		// Only HTTP and HTTPS use the custom builder. A null type or any other type always uses
		// defaultBuilder, even when a custom builder is set.
		if(type != null){
			switch (type) {
			case HTTP:
				client = customBuilder == null ? defaultBuilder.buildCommunicationClient(type) :
					customBuilder.buildCommunicationClient(type);
				break;
			case HTTPS:
				client = customBuilder == null ? defaultBuilder.buildCommunicationClient(type) :
					customBuilder.buildCommunicationClient(type);
				break;
			default:			
				client = defaultBuilder.buildCommunicationClient();
			}
		}else{
			client = defaultBuilder.buildCommunicationClient();
		}
		
		return client;
	}
		

	/**
	 * Use the specified CommunicationClientBuilder to build a custom CommunicationClient.
	 * This custom CommunicationClientBuilder will be used by the {@link #createClient(CommunicationClientType)}
	 * and the default client creation method {@link #createDefaultClient()} to build the
	 * custom CommunicationClient specified.
	 * @param builder the CommunicationClientBuilder to use
	 */
	public final void setCustomBuilder(CommunicationClientBuilder builder){
		// Null is ignored, so the current builder is kept; call resetCustomBuilder to clear it.
		if(builder!=null){
		    customBuilder = builder;
		}
	}
	
	/**
	 * Reset the custom builder to null.
	 * From now on the default builder will be used by the {@link #createClient(CommunicationClientType)}
	 * and the default client creation method {@link #createDefaultClient()}. 
	 */
	public final void resetCustomBuilder(){
	   // This also drops the builder created from the configured timeouts, and nothing here builds
	   // it again.
	   customBuilder = null;
	}
	
	/**
	 * Use the custom builder specified if set using {@link #setCustomBuilder(CommunicationClientBuilder)}
	 * to build a default custom CommunicationClient.
	 * If the custom builder has not been set the default builder is used.
	 * @return the custom default client specified.
	 */
	public final CommunicationClient createDefaultClient(){
		// Falls back to defaultBuilder only when no custom builder is set.
		return customBuilder == null ? defaultBuilder.buildCommunicationClient() :
			customBuilder.buildCommunicationClient();
	}
	
	/**
	 * Exception for client provided to handle the case where the read or connection timeout are
	 * smaller than 0 (zero). 
	 * The default 5000 milliseconds is used
	 *
	 */
	public final class ClientProviderException extends Exception{
        
        ClientProviderException(String msg, Throwable t){
	        super(msg, t); 
	    }
	}
}
