package com.welrotec.gmcc.richclient.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the data that make up the HTTP response.
 * 
 * 
 */
// This is a data transfer object containing a series of pieces of data related to a response
// There is no core behaviour required from this object - just the data it holds
public class Response {

  /** the response body */
  private byte[] body;

  /** the response headers */
  private Map headers;

  /** the message in the HTTP response */
  private String httpMessage;

  /** the status code included in the HTTP response */
  private int httpStatus;

  /**
   * Intantiates a HTTP response with the data specified.
   * 
   * @param httpStatus the HTTP status code
   * @param httpMessage the HTTP status message
   * @param headers the HTTP headers
   * @param body the response body
   * 
   */
  public Response(int httpStatus, String httpMessage, Map headers, byte[] body) {
    this.httpStatus = httpStatus;
    this.httpMessage = httpMessage;
    // Headers are copied at construction, so a null map throws NullPointerException. The body
    // array is kept as given.
    this.headers = new HashMap( headers );
    this.body = body;
  }

  /**
   * get the body
   * 
   * @return the body as a byte[]
   */
  public byte[] getBody() {
    return body;
  }

  /**
   * Returns all headers on the response.
   * 
   * @return the headers
   * 
   */
  public Map getHeaders() {
    // Unlike Request.getHeaders, this returns the stored map itself, so edits by the caller change
    // this response.
    return this.headers;
  }

  /**
   * Returns the message included in the HTTP Response.
   * 
   * @return the message included in the response.
   * 
   */
  public String getHttpMessage() {
    return this.httpMessage;
  }

  /**
   * Returns the status given in the HTTP response
   * 
   * @return the status
   * 
   */
  public int getHttpStatus() {
    return this.httpStatus;
  }

}
