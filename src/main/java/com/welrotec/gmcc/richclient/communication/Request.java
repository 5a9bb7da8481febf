package com.welrotec.gmcc.richclient.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the data that make up the HTTP request.
 * 
 * 
 */
// This is a data transfer object containing a series of pieces of data related to a request
// There is no core behaviour required from this object - just the data it holds and the ability to
// set the data and return it to the client.
public class Request {

  /** the body of the request */
  private byte[] body = null;

  /** the headers added to the request */
  private Map headers;

  /** the url used for the request */
  private String url;

  /** the method used for the request e.g. POST */
  private String method;

  /**
   * Instantiates a new empty request.
   */
  public Request() {
    // Starts with an empty, mutable header map so getHeader and getHeaders work before any header
    // exists. url, method and body stay null.
    headers = new HashMap();
  }

  /**
   * Instantiates a new request populated from the specified data.
   * 
   * @param url the url to add to the request
   * @param method the method to use for the request
   * @param headers the headers to add to the request
   * @param body the body of the request
   * 
   */
  public Request(String url, String method, Map headers, byte[] body) {
    this.url = url;
    this.method = method;
    // Headers are copied, so later changes to the caller's map do not alter this request. A null
    // map throws NullPointerException here. The body array is kept as given.
    this.headers = new HashMap( headers );
    this.body = body;
  }

  /**
   * Returns the body of the request.
   * 
   * @return the body of the request.
   * 
   */
  public byte[] getBody() {
    return this.body;
  }

  /**
   * Returns the value of the specified header.
   * 
   * @param key the name of the header to return
   * @return the value of the header.
   * 
   */
  public String getHeader( String key ) {
    // Returns null for an absent key. A value that is not a String fails the cast.
    return headers.containsKey(key) ? (String) headers.get( key ) : null;
  }

  /**
   * Returns all headers on the request.
   * 
   * @return the headers.
   * 
   */
  public Map getHeaders() {
    // Returns a copy, so callers cannot change the request's headers through it.
    return new HashMap( headers );
  }

  /**
   * Returns the method used for the request
   * 
   * @return the method used for the request
   * 
   */
  public String getMethod() {
    return method;
  }

  /**
   * get the url
   * 
   * @return the url
   */
  public String getUrl() {
    return url;
  }

}
