package com.welrotec.gmcc.richclient.connector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientFactory;
import com.welrotec.gmcc.richclient.communication.CommunicationClientType;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.action.Feedback;
import com.welrotec.gmcc.richclient.connector.response.ActionResponse;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;
import com.welrotec.gmcc.richclient.connector.response.HtmlOfferResponse;
import com.welrotec.gmcc.richclient.connector.response.ImageResponse;
import com.welrotec.gmcc.richclient.connector.response.OfferResponse;
import com.welrotec.gmcc.richclient.connector.response.SendViewedOffersResponse;
import com.welrotec.gmcc.richclient.connector.response.VersionResponse;
import com.welrotec.gmcc.richclient.htmloffer.GMCCHtmlOfferException;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOfferManager;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationManager;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;
import com.welrotec.gmcc.richclient.internal.cache.ImageCache;
import com.welrotec.gmcc.richclient.internal.cache.ImageCacheException;
import com.welrotec.gmcc.richclient.internal.callback.StringMatcher;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigException;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.crypto.LibraryInitializer;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;

/**
 * The connector manages all the necessary internal components supporting the whole SE-based solution.
 * 
 * 
 */
public final class GMCCConnector {

  static {
    // Runs before the singleton below is built, because static initializers execute in textual
    // order.
    LibraryInitializer.initialize();
  }

  /** direction parameter name in browsing request */
  public static final String BROWSING_DIRECTION = "direction";

  /** limit parameter name in browsing request */
  public static final String BROWSING_LIMIT = "limit";

  /** page parameter name in browsing request */
  public static final String BROWSING_PAGE = "page";

  /** sort parameter name in browsing request */
  public static final String BROWSING_SORT = "sort";

  /** direct ascending value for parameter direction */
  public static final String DIRECTION_ASC = "+";

  /** direct descending value for parameter direction */
  public static final String DIRECTION_DESC = "-";

  /** initial state representing that seeding state is undetermined yet */
  public static final int SEEDING_STATE_NOT_INITIALIZED = 0;

  /** state when seeding is active */
  public static final int SEEDING_STATE_ACTIVE = 10;

  /** state when seeding is dormant */
  public static final int SEEDING_STATE_DORMANT = 20;

  /** state when seeding is terminated */
  public static final int SEEDING_STATE_TERMINATED = 30;

  /** state when there is no seeding */
  public static final int SEEDING_STATE_NON_SEEDING = 40;

  
  /**
   * Handle singleton instance.
   */
  private static final GMCCConnector instance = new GMCCConnector();


  /**
   * Server url from the properties file
   */
  private String serverUrl = null;

  /**
   * Project language set from the properties file
   */
  private String projectLang = null;

  /**
   * delegate internal
   */
  private GMCCConnectorInternal internal = GMCCConnectorInternal.getInstance();

  /** Private to enforce the singleton. **/
  private GMCCConnector() {}


  /**
   * Fetches the html offer for the specified campaign and offer IDs. The fetch retrieves the
   * binaries, stores them and returns details of the stored offer.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return details of the offer that was fetched
   * @throws GMCCConnectorException if an error occured during the operation
   * 
   */
  private HtmlOfferResponse fetchHtmlOffer(final String offerId, final String campaignId)
      throws GMCCConnectorException {

    // Checkers run first, so a failing one stops the call before any URL or request is built.
    internal.checkPreconditions();

    final String url = RequestHelper.offerUrl(serverUrl, offerId, campaignId);
    // Asks for a zip body. The response bytes are handed unchanged to HtmlOfferManager.
    final Request request = RequestHelper.buildAuthenticatedRequest(url, "GET", projectLang, "application/zip", null);
    final Response response = internal.executeRequest(request);

    HtmlOfferResponse htmlOfferResponse;

    // Any 2xx status counts as success: 204/100 is 2, while 302/100 is 3 and 199/100 is 1. Other
    // statuses become an error response, not an exception.
    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      htmlOfferResponse = new HtmlOfferResponse(error);
    }
    else {
      final byte[] rawZip = response.getBody();
      final HtmlOfferManager offerManager = HtmlOfferManager.getInstance();
      try {
        final HtmlOffer htmlOffer = offerManager.storeAndProcessHtmlOffer(offerId, campaignId, rawZip);
        htmlOfferResponse = new HtmlOfferResponse(htmlOffer);
      } catch (GMCCHtmlOfferException e) {
        // Only the offer exception's message is carried over; its cause is not attached.
        throw new GMCCConnectorException(e.getMessage());
      }
    }

    return htmlOfferResponse;
  }

  /**
   * Retrieves the image from the specified url.
   * 
   * @param url the address from which to retrieve the image
   * @return the image response, taken from the cache when available
   * @throws GMCCConnectorException if an error occurs during the operation
   * 
   */
  private ImageResponse fetchImage(final String url) throws GMCCConnectorException {


    // The cache is checked first. A null bitmap means a miss and triggers a network fetch.
    final ImageCache imageCache = ImageCache.getInstance();
    Bitmap imageBitmap;

    try {
      imageBitmap = imageCache.get(url);
    } catch (ImageCacheException ice) {
      throw new GMCCConnectorException(ice.getMessage(), ice);
    }

    ImageResponse imageResponse;

    if (imageBitmap == null) {
      // Uses a plain HTTP client directly rather than executeRequest, so no precondition checkers
      // run and no HTTP code listeners are notified for image fetches.
      final CommunicationClient client = CommunicationClientFactory.getInstance().createCommunicationClient(CommunicationClientType.HTTP);
      final Request imageRequest = RequestHelper.buildRequest(url, "GET", this.projectLang, (byte[]) null);
      try {
        final Response imageRequestResponse = client.execute(imageRequest);

        if (imageRequestResponse.getHttpStatus()/100 != 2) {
          final GMCCError error = RequestHelper.parseError(imageRequestResponse);
          imageResponse = new ImageResponse(error);
        }
        else {
          // The decoded bitmap is cached under the same url, so the next call for it skips the
          // network.
          imageBitmap = BitmapFactory.decodeByteArray(imageRequestResponse.getBody(), 0, imageRequestResponse.getBody().length);
          try {
            imageCache.put(url, imageBitmap);
          } catch (ImageCacheException ice) {
            throw new GMCCConnectorException(ice.getMessage(), ice);
          }
          imageResponse = new ImageResponse(imageBitmap);
        }

      } catch (CommunicationClientException commsException) {
        throw new GMCCConnectorException(commsException.getMessage(), commsException);
      }
    }
    else {
      imageResponse = new ImageResponse(imageBitmap);
    }

    return imageResponse;
  }

  
  private boolean storeFeedback(String offerId, String campaignId, String feedbackType, String consumerId) {
    // Returns false when no feedback queue SPI is set or the feedback cannot be turned into JSON.
    // Otherwise it returns the SPI's matches result.
    boolean result = false;
    final StringMatcher feedbackQueueSpiImpl = internal.getFeedbackQueueSpiImpl();
    if (feedbackQueueSpiImpl != null) {
      Feedback feedback = new Feedback(offerId, campaignId, feedbackType);
      // The event date is taken when the feedback is queued.
      feedback.getMetaData().setEventDate(AuthenticationUtils.getTimestamp());
      String feedbackJson;
      try {
        feedbackJson = RequestHelper.toFeedbackJson(feedback, consumerId);
      } catch (GMCCConnectorException e) {
        return result;
      }
      result = feedbackQueueSpiImpl.matches(feedbackJson);
    }
    return result;
  }
  
  
  public static GMCCConnector getInstance() {
    return instance;
  }

  /**
   * 
   * configure GMCC connector with mandatory config (server_url) and optional config (project_lang)
   * 
   */
  public final void configureGMCCConnector(Context context) {
    // A null context is rejected before any configuration is loaded.
    if (context == null) {
      throw new RuntimeException("Input parameter is null");
    } else {
      // Stored before appConfig.load() so the context is already set when loading runs.
      AndroidContextResolver.setContext(context);
    }

    final AppConfig appConfig = AppConfig.getInstance();

    try {
      appConfig.load();

      final String url = appConfig.getValue(ConfigKey.server_url);
      if (url == null || url.length() == 0) {
        throw new GMCCConnectorException("Param server url is missing");
      } else {
        this.serverUrl = url;
        // Copied to the internal connector too, because its requests build URLs from its own
        // serverUrl field.
        this.internal.serverUrl = url;
      }


      final String lang = appConfig.getValue(ConfigKey.project_lang);
      // An empty or missing language leaves any earlier projectLang value in place on both
      // objects.
      if (lang == null || lang.length() == 0) {
        // this is an optional field
      } else {
        this.projectLang = lang;
        this.internal.projectLang = lang;
      }

    } catch (ConfigException e) {
      // Both failures surface as unchecked RuntimeException, so callers are not forced to catch
      // them.
      throw new RuntimeException("Failed to load properties", e);
    } catch (GMCCConnectorException e) {
      throw new RuntimeException("Missing mandatory parameter in properties file", e);
    }
  }

  /**
   * Sends the specified feedback for the offer with the specified id.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @param action the name of the configured condition to report
   * @param actionId the value added to the feedback body
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   * 
   */
  public final GMCCResponse feedback(String offerId, String campaignId, String action, String actionId)
      throws GMCCConnectorException {

    internal.checkPreconditions();

    // action goes into the URL, while actionId goes into the request body.
    final String url = RequestHelper.offerFeedbackUrl(serverUrl, offerId, campaignId, action);
    final Feedback feedback = new Feedback();
    // Campaign and offer ids are passed only to the URL builder. The feedback object here gets
    // just its event date.
    feedback.getMetaData().setEventDate(AuthenticationUtils.getTimestamp() );
    final byte[] feedbackBody = RequestHelper.toFeedbackBytes(feedback, actionId);
    final Request request = RequestHelper.buildRequest(url, "PUT", projectLang, feedbackBody);
    final Response response = internal.executeRequest(request);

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
   * Gets the html offer of the specified campaign and offer IDs. Details of the offer as well as
   * its zip file are retrieved, the zip file is stored and processed (offer details are also
   * stored).
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return details of the offer that was fetched
   * @throws GMCCConnectorException if an error occurs during the operation
   * 
   */
  public final HtmlOfferResponse getHtmlOfferDetails(final String offerId, final String campaignId) throws GMCCConnectorException {
    // Public entry point. The fetch also stores and processes the offer as a side effect.
    return this.fetchHtmlOffer(offerId, campaignId);
  }

  /**
   * Fetches an image from the specified url.
   * 
   * @param url the address from which to retrieve the image
   * @return the image retrieved from the specified url.
   * 
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ImageResponse getImage(final String url) throws GMCCConnectorException {
    return this.fetchImage(url);
  }

  /**
   * get seeding state
   * 
   * @return seeding state
   */
  public final int getSeedingState() {
    // Returned as is when no state has been stored. A stored state is passed through without
    // checks, so it may be any int, not just the constants above.
    int result = GMCCConnector.SEEDING_STATE_NOT_INITIALIZED;

    final SeedingState state = SeedingManager.getInstance().loadState();

    if (state != null) {
      result = state.getState();
    }

    return result;
  }

  /**
   * Fetches the latest available version of the application
   * 
   * @return the latest available version of the application
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final VersionResponse getVersion() throws GMCCConnectorException {

    internal.checkPreconditions();

    // Sent with an empty body rather than null.
    final Request versionRequest = RequestHelper.buildRequest(RequestHelper.versionUrl(serverUrl), "GET", projectLang, new byte[0]);
    final Response versionResponse = internal.executeRequest(versionRequest);

    VersionResponse gmccVersionResponse;

    if (versionResponse.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(versionResponse);
      gmccVersionResponse = new VersionResponse(error);
    }
    else {
      final GMCCVersion version = RequestHelper.parseVersion(versionResponse.getBody());
      gmccVersionResponse = new VersionResponse(version);
    }

    return gmccVersionResponse;
  }

  /**
   * determine whether authenticated or not
   * 
   * @return true if authenticated otherwise false
   */
  public final boolean isAuthenticated() {
    final AuthenticationManager authManager = AuthenticationManager.getInstance();
    return authManager.hasCredentials();
  }
  
  
  public final boolean queueFeedback(String offerId, String campaignId, String feedbackType, String consumerId) {
    // Hands the feedback to the feedback queue SPI rather than sending a request. See
    // storeFeedback for when false is returned.
    return this.storeFeedback(offerId, campaignId, feedbackType, consumerId);
  }

  /**
   * Sends a feedback of the catalogue offer flow and wraps the answer as an action response.
   */
  private ActionResponse sendAction(String offerId, String campaignId, String action, String details)
      throws GMCCConnectorException {
    final GMCCResponse response = this.feedback(offerId, campaignId, action, details);
    return response.isSuccessful() ? new ActionResponse() : new ActionResponse(response.getGmccError());
  }

  /**
   * Reports that the user bought the offer.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ActionResponse buy(String offerId, String campaignId) throws GMCCConnectorException {
    return this.sendAction(offerId, campaignId, "buy", null);
  }

  /**
   * Reports that the user cancelled the offer.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ActionResponse cancel(String offerId, String campaignId) throws GMCCConnectorException {
    return this.sendAction(offerId, campaignId, "cancel", null);
  }

  /**
   * Reports that the user opened the offer.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ActionResponse click(String offerId, String campaignId) throws GMCCConnectorException {
    return this.sendAction(offerId, campaignId, "click", null);
  }

  /**
   * Reports that the user went to download the offered application.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ActionResponse download(String offerId, String campaignId) throws GMCCConnectorException {
    return this.sendAction(offerId, campaignId, "download", null);
  }

  /**
   * Fetches the details of a catalogue offer.
   * 
   * @param offerId the id of the offer of interest
   * @return the offer, or the error reported by the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final OfferResponse getOfferDetails(final String offerId) throws GMCCConnectorException {

    internal.checkPreconditions();

    // The offer resource in JSON rather than as the zip of an HTML offer.
    final String url = RequestHelper.offerDetailsUrl(serverUrl, offerId);
    final Request request = RequestHelper.buildRequest(url, "GET", projectLang, null);
    final Response response = internal.executeRequest(request);

    OfferResponse offerResponse;

    if (response.getHttpStatus()/100 != 2) {
      final GMCCError error = RequestHelper.parseError(response);
      offerResponse = new OfferResponse(error);
    }
    else {
      offerResponse = new OfferResponse(RequestHelper.parseOffer(response.getBody()));
    }

    return offerResponse;
  }

  /**
   * Reports that the pushed offer reached the device, as the delivery feedback ("ds", type
   * "pushds") of a pushed HTML offer does.
   * 
   * @param offerId the id of the offer of interest
   * @param campaignId the id of the campaign containing the offer of interest
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final ActionResponse pushDelivered(String offerId, String campaignId) throws GMCCConnectorException {
    return this.sendAction(offerId, campaignId, "ds", "{\"type\":\"pushds\"}");
  }

  /**
   * Reports the offers the user has seen, as one batch of "viewed" feedbacks.
   * 
   * @param viewedOffers the offers seen
   * @return the response from the service
   * @throws GMCCConnectorException if an error occurs during the operation
   */
  public final SendViewedOffersResponse sendViewedOffers(final ViewedOffer[] viewedOffers)
      throws GMCCConnectorException {
    final String feedbacks = RequestHelper.toViewedOffersJson(viewedOffers, AuthenticationUtils.getTimestamp());
    final GMCCResponse response = internal.sendBatchFeedbacks(feedbacks);
    return response.isSuccessful() ? new SendViewedOffersResponse(true) : new SendViewedOffersResponse(response.getGmccError());
  }

}
