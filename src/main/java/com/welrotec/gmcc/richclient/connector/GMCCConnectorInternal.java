package com.welrotec.gmcc.richclient.connector;

import android.text.TextUtils;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientFactory;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.action.KeepAlive;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;
import com.welrotec.gmcc.richclient.connector.response.KeepAliveResponse;
import com.welrotec.gmcc.richclient.internal.attempt.AttemptState;
import com.welrotec.gmcc.richclient.internal.authentication.AuthenticationNotifier;
import com.welrotec.gmcc.richclient.internal.callback.CallbackListener;
import com.welrotec.gmcc.richclient.internal.callback.StringMatcher;
import com.welrotec.gmcc.richclient.internal.crypto.LibraryInitializer;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GMCCConnectorInternal manages all the necessary internal components supporting the whole SE-based
 * solution.
 * 
 * 
 */
public final class GMCCConnectorInternal {

  static {
    // Runs before the singleton field below is created, because static initializers execute in
    // textual order.
    LibraryInitializer.initialize();
  }

  /**
   * Handle singleton instance.
   */
  private static final GMCCConnectorInternal instance = new GMCCConnectorInternal();

  /**
   * SPI hooks. Each stays null until its setter is called, and the getters return null until then.
   */
  private StringMatcher feedbackQueueSpi;
  private CallbackListener registrationLogging;
  private AuthenticationNotifier authenticationListener;

  /** service URL of GMCC server */
  String serverUrl = null;
  
  /** project language of client app */
  String projectLang = null;

  /**
   * A map of http codes to listners that would be notified when code returned from server matched the condition id.
   */
  private Map httpCodeListeners = new ConcurrentHashMap();


  /**
   * A list of ApiPreconditionCheckers objects that will be called in the event of an api call
   */
  private List preconditionCheckers = new ArrayList();

  
  /**
   * return singleton instance
   * 
   * @return singleton instance
   */
  public static GMCCConnectorInternal getInstance() {
    return instance;
  }

  /**
   * Executes all methods calls using Rich Client Communication API
   * 
   * @param request the request to execute
   * @return the response from the Service Backend
   * @throws GMCCConnectorException if an error occurs during request handling
   * 
   */
  final Response executeRequest(final Request request) throws GMCCConnectorException {

    // A client is obtained from the factory on every call; nothing is cached here.
    final CommunicationClient client = CommunicationClientFactory.getInstance().createCommunicationClient(CommunicationClientType.HTTPS);
    Response response;
    try {
      response = client.execute(request);
    } catch (CommunicationClientException e) {
      // Transport failures become GMCCConnectorException, with the original as cause.
      throw new GMCCConnectorException(e.getMessage(), e);
    }

    //if we have a response, we check if any of our listeners are listening to this http code
    //if we do then we inform them.
    if (response != null) {
      //cycle through all listeners and check if any are registered to the returned http status
      for (final Iterator iterator = httpCodeListeners.entrySet().iterator(); iterator.hasNext();) {
        // Listeners fire on the calling thread after the response arrives and before it is
        // returned, for any status including 2xx.
        final Map.Entry mapEntry = (Map.Entry) iterator.next();
        // Keys are autoboxed Integer status codes from addHttpCodeResponseListener. For example, a
        // listener added for 401 fires only when getHttpStatus() is exactly 401.
        if (mapEntry.getKey() != null && ((Integer) mapEntry.getKey()).intValue() == response.getHttpStatus()) {
          //we have a match. call the listener.
          ((ConditionListenerCallback) mapEntry.getValue()).onConditionMet();
        }
      }
    }


    // A null response from the client skips the listeners and is returned as null.
    return response;
  }

  final void checkPreconditions() throws GMCCConnectorException {
    // Checkers run in the order they were added. The first failure stops the rest from running.
    for (final Iterator iterator = this.preconditionCheckers.iterator(); iterator.hasNext();) {
      final PreconditionChecker checker = (PreconditionChecker) iterator.next();
      try {
        checker.conditionCheck();
      } catch (PreconditionChecker.ConditionFailedException e) {
        // The checker's message is kept and its exception is set as the cause.
        throw new GMCCConnectorException(e.getMessage(), e);
      }
    }
  }

  
  /**
   * Private to enforce the singleton.
   */
  private GMCCConnectorInternal() {
    //intentionally empty
  }

  /**
   * Add a service precondition checker that will be triggered with every api call
   * 
   * @param preconditionChecker the object that is listening for the api specified and wants to know when its triggered
   * 
   */
  public final void addApiPreconditionChecker(final PreconditionChecker preconditionChecker) {
    // Duplicates are not filtered, so adding the same checker twice runs it twice.
    this.preconditionCheckers.add(preconditionChecker);
  }


  /**
   * Add a listener to this API that listens for the http code specified
   * 
   * @param httpCondition the http code to listen for
   * @param listenerCallback the object that is listening for the http code specified and wants to know when its triggered
   * 
   */
  public final void addHttpCodeResponseListener(final int httpCondition, final ConditionListenerCallback listenerCallback) {
    // One listener per status code: adding another for the same code replaces the earlier one.
    this.httpCodeListeners.put(httpCondition, listenerCallback);
  }

  /**
   * Remove all checkers
   * 
   */
  public final void clearAllApiPreconditionChecker() {
    // A new list is assigned rather than clearing the old one, so a check already iterating the
    // old list runs to its end.
    this.preconditionCheckers = new ArrayList();
  }

  /**
   * Remove all listeners to http code
   * 
   */
  public final void clearAllHttpCodeListener() {
    // Same as above: a response already being dispatched still sees the old listeners.
    this.httpCodeListeners = new ConcurrentHashMap();
  }

  /**
   * Dormant keep alive
   * 
   */
  public final KeepAliveResponse dormantKeepAlive() throws GMCCConnectorException {

    // Unlike keepAlive, no precondition checkers run here, and the request comes from
    // buildSeedingRequest.
    final Request request = RequestHelper.buildSeedingRequest(RequestHelper.dormantAliveUrl(serverUrl), "GET", this.projectLang, new byte[0]);
    final Response response = executeRequest(request);

    KeepAliveResponse aliveResponse;
    // Non-2xx statuses return an error response. Only transport failures throw.
    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      aliveResponse = new KeepAliveResponse(error);
    }
    else {
      final KeepAlive alive = RequestHelper.parseKeepAlive(response.getBody());
      aliveResponse = new KeepAliveResponse(alive);
    }

    return aliveResponse;    
    
  }

  /**
   * @return the authenticationListener
   */
  public final AuthenticationNotifier getAuthenticationEventListener() {
    return this.authenticationListener;
  }

  /**
   * Returns the feedback queue SPI implementation
   */

  public final StringMatcher getFeedbackQueueSpiImpl() {
    return this.feedbackQueueSpi;
  }

  /**
   * Returns the registration logging SPI implementation
   */

  public final CallbackListener getRegistrationLoggingSpiImpl() {
    return this.registrationLogging;
  }

  /**
   * Keep alive service for SE-based app backend
   * 
   * @return KeepAliveResponse containing KeepAlive object if HTTP response status code is 2xx,
   *         containing GMCCError object if there is error.
   * @throws GMCCConnectorException if an I/O error occurs during keep alive request execution
   */
  public final KeepAliveResponse keepAlive() throws GMCCConnectorException {
    KeepAliveResponse keepAliveResponse;

    // Checkers run before the URL is built, so a failure sends nothing.
    checkPreconditions();

    // build keep alive request and execute request
    final String url = RequestHelper.logsAliveUrl(serverUrl);
    final Request request = RequestHelper.buildRequest(url, "GET", projectLang, new byte[0]);
    final Response response = executeRequest(request);

    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      keepAliveResponse = new KeepAliveResponse(error);
    }
    else {
      final KeepAlive keepAlive = RequestHelper.parseKeepAlive(response.getBody());
      keepAliveResponse = new KeepAliveResponse(keepAlive);
    }

    return keepAliveResponse;
  }
  
  /**
   * Sends a set of feedbacks in a batch to the Service
   * 
   * @param feedbacksArray the list of feedbacks to send to the Service
   * @return an object containing the response from the Service
   * @throws GMCCConnectorException if an error occurs during the operation
   * 
   */
  public final GMCCResponse sendBatchFeedbacks(final String feedbacksArray)
      throws GMCCConnectorException {

    // Null, empty or whitespace-only input is rejected before any checker runs or any request is
    // sent.
    if(feedbacksArray == null || TextUtils.isEmpty(feedbacksArray.trim())) {
      throw new GMCCConnectorException("Feedback list is empty");
    }
    
    checkPreconditions();

    final String url = RequestHelper.feedbacksUrl(serverUrl);
    byte[] feedbackBody = new byte[0];
    if(feedbacksArray != null && feedbacksArray.length() > 0) {
      // getBytes() uses the platform default charset.
      feedbackBody = feedbacksArray.getBytes();
    }
    final Request request = RequestHelper.buildRequest(url, "PUT", projectLang, feedbackBody);
    final Response response = executeRequest(request);

    GMCCResponse gmccResponse;

    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      gmccResponse = new GMCCResponse(error);
    }
    else {
      gmccResponse = new GMCCResponse();
    }

    return gmccResponse;
  }

  /**
   * Send registration (error) log when seeding error occurred
   * 
   * @param attemptState the attempt to log
   * @return an object containing the response from the Service
   */
  public final GMCCResponse sendRegistrationLog(final AttemptState attemptState)
      throws GMCCConnectorException {
    // Null is rejected before any checker runs.
    if (attemptState == null) {
      throw new GMCCConnectorException("Argument is null");
    }

    checkPreconditions();

    final String url = RequestHelper.errorRegUrl(serverUrl);
    // Gson serializes attemptState's fields into the JSON body.
    final byte[] logBody = new GsonBuilder().create().toJson(attemptState).getBytes();

    final Request request = RequestHelper.buildRequest(url, "PUT", projectLang, logBody);
    final Response response = executeRequest(request);

    GMCCResponse gmccResponse;

    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      gmccResponse = new GMCCResponse(error);
    }
    else {
      gmccResponse = new GMCCResponse();
    }

    return gmccResponse;
  }

  /**
   * @param authenticationListener the authenticationListener to set
   */
  public final void setAuthenticationEventListener(final AuthenticationNotifier authenticationListener) {
    this.authenticationListener = authenticationListener;
  }

  public final void setFeedbackQueueSpi(final StringMatcher feedbackQueueSpi) {
    this.feedbackQueueSpi = feedbackQueueSpi;
  }

  /**
   * Set listener for registration logging
   */
  public final void setRegistrationLoggingSpi(final CallbackListener registrationLogging) {
    this.registrationLogging = registrationLogging;
  }

  /**
   * The callback to make if a listener is notified that the condition is met.
   * 
   * 
   */
  public interface ConditionListenerCallback {

    /**
     * Called if checked for the condition and it is met.
     * 
     */
    void onConditionMet();

  }

  /**
   * The callback to make if needed to ascertain whether a condition is met.
   * 
   * 
   */
  public interface PreconditionChecker {

    /**
     * Performs the check of the condition.
     * 
     * @throws ConditionFailedException if checking for the condition fails
     * 
     */
    void conditionCheck() throws ConditionFailedException;

    /**
     * Indicates that a condition that was checked failed.
     * 
     * 
     */
    public class ConditionFailedException extends Exception {

      private static final long serialVersionUID = -4705936683396073800L;

      /**
       * Instantiates a new instance
       * 
       * @param message the message descibing the condition failure
       * 
       */
      public ConditionFailedException(String message) {
        super(message);
      }

    }

  }
  
}
