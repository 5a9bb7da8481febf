/*
 * Sends one request over HTTPS and turns the server's answer into a Response, trusting only
 * servers whose chain leads to the single CA certificate embedded in execute. Each call to execute
 * builds a fresh SSLContext from that certificate through createSslContext, applies it with strict
 * hostname checking to a new connection, then writes headers and body, reads the status and body,
 * and disconnects. The timeouts are fixed per instance at construction, and nothing else is shared
 * between calls, so one instance can run several requests in turn.
 */
package com.welrotec.gmcc.richclient.internal.client;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Class that implements the CommunicationClient interface to perform https server calls.
 * The server call will be performed using the HTTPUrlConnection class implementation.
 * The class will execute the request to get a Response specific to RichClient.
 * 
 * Only servers whose certificate chains up to the embedded certificate authority are trusted.
 * The certificate is verified on each call.
 * 
 *
 */

class HttpsConnectionClient implements CommunicationClient {

	private int readTimeout = 5000;
	private int connectTimeout = 5000;
	
	private static final String TAG = HttpsConnectionClient.class.getSimpleName();

	/**
	 * Each byte array is parsed as one X.509 certificate and becomes a trust anchor; the returned
	 * context trusts only these, not the platform's default CA set.
	 */
	private static SSLContext createSslContext(byte[]... cert) throws CommunicationClientException{
		try{
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			final Certificate[] certs = new Certificate[cert.length];
			for(int i = 0; i < certs.length; i++){
				certs[i] = cf.generateCertificate(new ByteArrayInputStream(cert[i]));
			}
			
			// Create a KeyStore containing our trusted CAs
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initialises an empty in-memory key store; without this call
			// setCertificateEntry throws KeyStoreException.
			keyStore.load(null, null);
			for(int i = 0; i < certs.length; i++){
				// The index suffix keeps aliases distinct, since a repeated alias would replace
				// the earlier entry; with two arrays the aliases end in 0 and 1.
				keyStore.setCertificateEntry("Welrotec Business Servers CA" + i, certs[i]);
			}

			// Create a TrustManager that trusts the CAs in our KeyStore
			final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			
			// Create an SSLContext that uses our TrustManager
			final SSLContext context = SSLContext.getInstance("TLS");
			// Null values for X509KeyManager and SecureRandom will force default values to be used. 
			context.init(null, tmf.getTrustManagers(), null);
			
			return context;			 
		}catch(CertificateException e){
			// Every checked failure while building trust is rethrown as
			// CommunicationClientException with the same prefix, so callers handle a single
			// exception type.
			throw new CommunicationClientException("Failed to get certificate : " + e.getMessage(), e);		
		}catch(KeyStoreException e){
			throw new CommunicationClientException("Failed to get certificate : " + e.getMessage(), e);
		}catch(KeyManagementException e){
			throw new CommunicationClientException("Failed to get certificate : " + e.getMessage(), e);
		}catch(NoSuchAlgorithmException e){
			throw new CommunicationClientException("Failed to get certificate : " + e.getMessage(), e);
		}catch(IOException e){
			throw new CommunicationClientException("Failed to get certificate : " + e.getMessage(), e);
		}		
	}
	
	/**
     * Constructs a connection client with the specified read and connect timeout in milliseconds.
     *
     * @param connectTimeout the connection timeout
     * @param readTimeout the timeout when reading on the input stream
     */
	 HttpsConnectionClient(int readTimeout, int connectTimeout){
		// The first argument is the read timeout and the second the connect timeout, both in
		// milliseconds.
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
	}

	
	/**
	 * Accepts null and swallows close errors so that cleanup in a finally block cannot hide the
	 * original exception.
	 */
	private static void closeQuietly(Closeable stream){
		try{
			if (stream != null){
				stream.close();						
			}
		} catch (IOException ex){
			//Ignore exception
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until end of stream; a 2500-byte body takes reads of
	 * 1024, 1024 and 452 before -1 ends the loop.
	 */
	private static byte[] readAll(InputStream in) throws CommunicationClientException{
		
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
		HttpsURLConnection con = null;

		try{
			URL url = new URL(request.getUrl());			
			con = (HttpsURLConnection) url.openConnection();			

			//Ensure hostname in certificate is host of connection
            con.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            final byte[] caCertificate = "-----BEGIN CERTIFICATE-----\r\nMIIEJzCCAw+gAwIBAgIMR3MEC+g+qrTwpBFtMA0GCSqGSIb3DQEBCwUAMGoxCzAJ\r\nBgNVBAYTAkZSMQ4wDAYDVQQHDAVUb3VyczEQMA4GA1UECgwHR2VtYWx0bzE5MDcG\r\nA1UEAwwwR2VtYWx0byBCdXNpbmVzcyBTb2x1dGlvbnMgQ2VydGlmaWNhdGUgQXV0\r\naG9yaXR5MB4XDTE1MDEyODEyNTQxNFoXDTI1MDEyNzEyNTUxNFowbDELMAkGA1UE\r\nBhMCU0cxEDAOBgNVBAoMB0dlbWFsdG8xGTAXBgNVBAsMEE1vYmlsZSBNYXJrZXRp\r\nbmcxMDAuBgNVBAMMJ0dNQ0MgR2VtYWx0byBTQUFTIENlcnRpZmljYXRlIEF1dGhv\r\ncml0eTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAIZfnP+ZNVY86eNi\r\ng1zIaAbMiA1Z38pMEGxCyMDZzjGIj1Cbx/lmQkAiU8nmWY4OIKnu4I0/NPv1EClU\r\nmn4dCDOU8rEN57K85MoDuXr+rVm/sUz99SE6AEDeoYgMJ97XClKvlRKXRxuuoklO\r\n4gnm6L8DJKyCVsFyVsr8+JHK6cawbhzIien3lmMJs5JBGR8liNpI69zuOg6yJw2H\r\nUmz3YpaysLQTNt9leT6bla2PeTaQc70N586HX3Bk3IOsMTNV2Y/7oWrViIMf3agP\r\n9PCTg0cYtKd4xE5d1aBbKPO1i4qLQgzuzwMuthzvVp6MJONdGuMyxqbbqBt7PFRv\r\ndg0hsE0CAwEAAaOByjCBxzASBgNVHRMBAf8ECDAGAQH/AgEAMB0GA1UdDgQWBBTj\r\nhjj/l+RqOvAqDe/G+hMz8oGpIjAfBgNVHSMEGDAWgBR3VfWnLWVDUohSlYrzg23y\r\nYaA2bjAOBgNVHQ8BAf8EBAMCAQYwYQYDVR0fBFowWDBWoFSgUoZQaHR0cDovL2Ny\r\nbC1icGtpLmdlbWFsdG8uY29tL0NSTC9HZW1hbHRvQnVzaW5lc3NTb2x1dGlvbnND\r\nZXJ0aWZpY2F0ZUF1dGhvcml0eS5jcmwwDQYJKoZIhvcNAQELBQADggEBAIEL8DDO\r\nCsZzR9304H/NlYi3h/lHBCIadHK/XjS2K9o4bNcV7MLxF7ux8rdE40DzoYwSN1d4\r\n+ePDiPYjwR9AJFXOSHPu19nK318OFtgJ+fLhS84+f2GlcJFiO9Ec7gn3Dg+ONvGV\r\n+voUKs1JX36sxnlhVqjsbEsQ1UaCeBJpY0bvl8KZZSywAnz5D/txoxhVWsij+b4j\r\nIsowJl1JDhcHi6t6PwsyELzzXhpDDgauVq0RSeq10x+Lkqaec/KMiQzxOWcgknAP\r\nGOdVrRRFxYWxUGCOEiH2LJeMG1hBPxrd7TA2/dsxOKw1VT80cthdUCSGypefamt+\r\nGk3aCwn2PSZKHRQ=\r\n-----END CERTIFICATE-----".getBytes();
        
            // The certificate is parsed and the context rebuilt on every call, so each connection
            // verifies against a new trust manager.
            final SSLContext context2 = createSslContext(caCertificate);
            if(context2 == null)
                throw new CommunicationClientException("Fail to get certificate");
            con.setSSLSocketFactory(context2.getSocketFactory());
            
			// The static setting changes the default for every HttpURLConnection created
			// afterwards in the process, while the instance setting covers this connection only.
			HttpsURLConnection.setFollowRedirects(true);
			con.setInstanceFollowRedirects(true);
			
			con.setReadTimeout(readTimeout);
			con.setConnectTimeout(connectTimeout);			
			con.setUseCaches(false);

			Map<String, String> headers = request.getHeaders();
			if(headers != null){
			for(Map.Entry<String, String> entry : headers.entrySet())
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}
			
			con.setRequestMethod(request.getMethod());
			String verb = request.getMethod();
			
			// POST and PUT enable output even with no body, so the request is still sent as one
			// that carries a body.
			if(verb.equals("POST") || verb.equals("PUT")){
				con.setDoOutput(true);				
			}
			// A non-null body of zero length also reaches this branch and streams a Content-Length
			// of 0.
			if(request.getBody()!= null && !verb.equals("GET")){
				con.setDoOutput(true);
				// Fixed-length mode sends Content-Length up front and avoids chunking; a 120-byte
				// body sends 120, and writing a different number of bytes fails.
				con.setFixedLengthStreamingMode(request.getBody().length);
				out = con.getOutputStream();
				out.write(request.getBody());
				out.flush();
				out.close();
			}
			
			// Has no effect if getOutputStream already connected; without a body this is where the
			// TLS handshake happens.
			con.connect();
			
			// A status is chosen by its hundreds digit: 204 / 100 = 2 reads the normal stream,
			// while 404 / 100 = 4 reads the error stream.
			int code = con.getResponseCode();
			String msg = con.getResponseMessage();
			in = (code / 100) != 2 ? con.getErrorStream() : con.getInputStream();
			// Wrapping a null stream does not fail here, and the null check below keeps readAll
			// from touching it.
			bin = new BufferedInputStream(in);
			// An answer without a body has no error stream.
			byte[] body = in != null ? readAll(bin) : new byte[0];			
			// Headers come from the connection before disconnect runs in the finally block.
			return new Response(code, msg, con.getHeaderFields(), body);
		}catch(IOException e){
			 // A failed handshake, an untrusted chain or a bad URL all arrive as IOException
			 // subclasses and leave as CommunicationClientException.
			 throw new CommunicationClientException(e.getMessage(), e);
		} finally{
			if(con != null){
				// Disconnect runs before the streams are closed, and each close is quiet so that a
				// stream already closed or never opened does no harm.
				con.disconnect();
			}
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(bin);
		}	
	}
}
