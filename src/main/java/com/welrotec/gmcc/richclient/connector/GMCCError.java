package com.welrotec.gmcc.richclient.connector;

import com.google.gson.annotations.SerializedName;

/**
 * Error returned by the service
 * 
 * 
 */
public class GMCCError {

  /** the http status reported */
  private int httpStatus;

  /** the http message reported */
  private String httpMessage;

  /** the error code reported by the service */
  @SerializedName("errorCode")
  private String gmccErrorCode;

  /** the error message reported by the service */
  @SerializedName("errorMessage")
  private String gmccErrorMessage;

  /**
   * instantiate a GMCCError with the http status and message received.
   * 
   * @param httpStatus the status code included in the http response
   * @param httpMessage the message included in the http response
   */
  public GMCCError(int httpStatus, String httpMessage) {
    // Leaves the service error code and message null.
    this.httpStatus = httpStatus;
    this.httpMessage = httpMessage;
  }

  /**
   * instantiate a GMCCError with the http status + message and the gmcc error received.
   * 
   * @param httpStatus the status code included in the http response
   * @param httpMessage the message included in the http response
   * @param gmccErrorCode the error code included in the gmcc error
   * @param gmccErrorMessage the message included in the gmcc error
   */
  public GMCCError(int httpStatus, String httpMessage, String gmccErrorCode, String gmccErrorMessage) {
    this.httpStatus = httpStatus;
    this.httpMessage = httpMessage;
    this.gmccErrorCode = gmccErrorCode;
    this.gmccErrorMessage = gmccErrorMessage;
  }

  /**
   * Returns the error code reported by the service
   * 
   * @return the error code reported by the service.
   * 
   */
  public String getGmccErrorCode() {
    // Read from the JSON key errorCode when parsed with Gson. It is null after the two-argument
    // constructor.
    return this.gmccErrorCode;
  }

  /**
   * Returns the error message reported by the service.
   * 
   * @return the error message reported by the service.
   * 
   */
  public String getGmccErrorMessage() {
    // Read from the JSON key errorMessage when parsed with Gson. It is null after the two-argument
    // constructor.
    return this.gmccErrorMessage;
  }

  /**
   * Returns the http message reported from server
   * 
   * @return the httpMessage
   */
  public String getHttpMessage() {
    return this.httpMessage;
  }

  /**
   * Returns the http status reported from server
   * 
   * @return the httpStatus
   * 
   */
  public int getHttpStatus() {
    return this.httpStatus;
  }

  /**
   * Sets the http message and overrides value set on construction.
   * 
   * @param httpMessage the httpMessage to set
   * 
   */
  public void setHttpMessage(String httpMessage) {
    // Gson would match httpStatus and httpMessage only by their field names. These setters allow
    // them to be set after an instance exists, for example after a body has been parsed.
    this.httpMessage = httpMessage;
  }

  /**
   * Sets the http status and overrides value set on construction.
   * 
   * @param httpStatus the httpStatus to set
   * 
   */
  public void setHttpStatus(int httpStatus) {
    this.httpStatus = httpStatus;
  }

}
