package com.welrotec.gmcc.richclient.internal.client;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Class that implements the CommunicationClient interface to perform direct server call.
 * The server call will be performed using the HTTPUrlConnection class implementation.
 * The class will execute the request to get a Response specific to RichClient.
 * 
 *
 */
class HttpConnectionClient implements CommunicationClient {

	private static final String TAG = HttpConnectionClient.class.getSimpleName();

	private int readTimeout = 5000;
	private int connectTimeout = 5000;
	
	 /**
     * Constructs a connection client with the specified read and connect timeout in milliseconds.
     *
     * @param connectTimeout the connection timeout
     * @param readTimeout the timeout when reading on the input stream
     */
	 HttpConnectionClient(int readTimeout, int connectTimeout){
	    // Arguments come in read, connect order, not in the order the javadoc lists them.
	    this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
	}

	private static void closeQuietly(Closeable stream){
		try{
			if (stream != null){
				stream.close();						
			}
		} catch (IOException ex){
			//Ignore exception
		}
	};
	
	private static byte[] readAll(InputStream in) throws CommunicationClientException{
		
		// Reads up to 1024 bytes at a time until end of stream. A 2500-byte body takes at least
		// three reads, for example 1024, 1024 and 452.
		final byte[] BUFFER = new byte[1024];
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER.length);
		
		int size;
		try {
			while ((size = in.read(BUFFER)) != -1) {
				bos.write(BUFFER, 0, size);
			}
		} catch (IOException e) {
			throw new CommunicationClientException("Reading stream error : ", e);
		}
		return bos.toByteArray();
	}
	
	/**
	 * Method to send a Request to the server and get the Response.
	 */
	@Override
	public Response execute(Request request) throws CommunicationClientException {

		OutputStream out = null;
		InputStream in = null;
		BufferedInputStream bin = null;
		HttpURLConnection con = null;
		 
		try{
			URL url = new URL(request.getUrl());			
			con = (HttpURLConnection) url.openConnection();			 
			// Both timeouts are in milliseconds and must be set before the connection opens.
			con.setReadTimeout(readTimeout);
			con.setConnectTimeout(connectTimeout);	
			con.setUseCaches(false);
			
			Map<String, String> headers = request.getHeaders();
			if(headers != null){
			// Headers must be set before getOutputStream or connect opens the connection.
			for(Map.Entry<String, String> entry : headers.entrySet())
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}

			// An unsupported verb throws ProtocolException, which is an IOException and is
			// reported as CommunicationClientException.
			con.setRequestMethod(request.getMethod());
			String verb = request.getMethod();			
			
			if(verb.equals("POST") || verb.equals("PUT")){
				con.setDoOutput(true);				
			}
			
			// A null or empty body, or a GET, sends nothing. Fixed-length mode sends
			// Content-Length and streams the body without buffering it.
			if(request.getBody()!= null && request.getBody().length != 0 && !verb.equals("GET")){
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(request.getBody().length);
				out = con.getOutputStream();
				out.write(request.getBody());
				out.flush();
				out.close();
			}
			// Has no effect if getOutputStream has already opened the connection.
			con.connect();
			
			// A status outside 200-299 reads the error stream instead; for 404, 404/100 is 4. The
			// error body is then returned in the Response rather than thrown.
			int code = con.getResponseCode();
			String msg = con.getResponseMessage();
			in = (code / 100) != 2 ? con.getErrorStream() : con.getInputStream();
			bin = new BufferedInputStream(in);			
			// An answer without a body has no error stream.
			byte[] body = in != null ? readAll(bin) : new byte[0];			
			return new Response(code, msg, con.getHeaderFields(), body);
			
		}catch(IOException e){
			 // Any I/O failure, timeouts included, reaches the caller as
			 // CommunicationClientException with the cause attached.
			 throw new CommunicationClientException(e.getMessage(), e);
		} finally{
			if(con != null){
				// Runs on success and on failure. The streams are closed quietly so that a close
				// error cannot replace the original exception.
				con.disconnect();
			}
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(bin);
		}
	}

}
