/*
 * Builds the connector's outgoing HTTP requests and endpoint URLs, and turns response bodies into
 * error, version, offer and keep-alive objects. The authenticated and seeding request builders
 * share one header recipe: an OAuth-style Authorization value, a language header, a Version header
 * assembled from app configuration, an optional Webview-Agent and an optional ID header. Those
 * headers are added only when the URL starts with https, so plain URLs go out with an empty header
 * map and need no stored login. The URL helpers reject null arguments and append fixed paths to
 * the base URL, and the parsers wrap Gson failures in GMCCConnectorException. The feedback helpers
 * turn Feedback objects, optional details and viewed offers into the JSON bodies the feedback
 * endpoints receive.
 */
package com.welrotec.gmcc.richclient.connector;

import android.text.TextUtils;

import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.action.Feedback;
import com.welrotec.gmcc.richclient.connector.action.KeepAlive;
import com.welrotec.gmcc.richclient.connector.offer.OfferDetails;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationManager;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;
import com.welrotec.gmcc.richclient.internal.storage2.Credentials;
import com.welrotec.gmcc.richclient.internal.storage2.SeedingState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * RequestHelper internal class - builds requests and URLs, and parses responses
 *
 */
class RequestHelper {
	static final String TAG = RequestHelper.class.getSimpleName();
	
	/**
	 * The data array becomes the request body as given. The caller chooses Accept, while
	 * buildRequest fixes it to application/json.
	 */
	static Request buildAuthenticatedRequest(String url, String method, String lang, String accept, byte[] data) throws GMCCConnectorException {
		if (url == null || method == null) {
			throw new GMCCConnectorException("Request paremeter are missing");
		}
		Map<String, String> headers = new HashMap<String, String>();
		// The check ignores case, so HTTPS URLs match as well. An http URL skips this whole
		// branch, so no credentials are read and no "not authenticated" exception can occur.
		if (url.toLowerCase().startsWith("https")) { //only use authorization and other headers for secure connections
			// retrieve stored credentials
			Credentials credentials = AuthenticationManager.getInstance().loadCredentials();
			if (credentials == null) {
				throw new GMCCConnectorException("User is not authenticated");
			}
			
			//set headers for authorization 
			String authorization = "OAuth realm=\"" + credentials.getAlias() + "\",oauth_consumer_key=\"" + credentials.getConsumerKey() + "\",oauth_token=\"" + credentials.getToken() + "\"";
			// The Authorization value has the form OAuth
			// realm="<alias>",oauth_consumer_key="<consumerKey>",oauth_token="<token>".
			headers.put("Authorization", authorization);
			// lang and accept are stored as passed, so a null value becomes a header with a null
			// value.
			headers.put("gmcc-lang", lang);
			headers.put("Version", buildDeviceHeader());
			headers.put("Accept", accept);
			String webview = getWebviewAgent();
			if (webview != null) {
				headers.put("Webview-Agent", webview);
			}
			// buildIdHeader loads the credentials a second time and also reads the seeding state.
			// It returns null when neither holds an id, and then the ID header is left out.
			String idHeader = buildIdHeader();
			if (idHeader != null) {
				headers.put("ID", idHeader);
			}
            // The method comparison is case-sensitive, so "post" gets no content headers. For a
            // 12-byte body this sets Content-Type application/json and Content-Length 12. For null
            // data only Content-Length 0 is set, without Content-Type.
            if ("PUT".equals(method) || "POST".equals(method)) {
				if (data != null) {
	                headers.put("Content-Type", "application/json");
	                headers.put("Content-Length", String.valueOf(data.length));
				} else {
	                headers.put("Content-Length", "0");
				}
            }
		}
		return new Request(url, method, headers, data);
	}
	
	/**
	 * Same as buildAuthenticatedRequest with Accept fixed to application/json.
	 */
	static Request buildRequest(String url, String method, String lang, byte[] data) throws GMCCConnectorException {
		return buildAuthenticatedRequest(url, method, lang, "application/json", data);
	}
	
	/**
	 * Starts from the HTTP status and message alone. When the body is non-empty, it tries to
	 * replace that object with one parsed from the body, and any exception during parsing falls
	 * back to the status-only object.
	 */
	static GMCCError parseError(Response response) throws GMCCConnectorException {
		if (response == null) {
			throw new GMCCConnectorException("GMCC Error parsing error : Empty response");
		}
		
		GMCCError errorObj = new GMCCError(response.getHttpStatus(), response.getHttpMessage());
		if (response.getBody() != null && 
				response.getBody().length > 0) {
			try {
				//try to parse the error from the body
				String body = new String(response.getBody());
				Gson gson = new Gson();
				errorObj = gson.fromJson(body, GMCCError.class); 
				
				//append http status and http message
				errorObj.setHttpStatus(response.getHttpStatus());
				errorObj.setHttpMessage(response.getHttpMessage());
			} catch (Exception e) {//the gson parsing failed
				//ignore and use the response http status and message
				errorObj = new GMCCError(response.getHttpStatus(), response.getHttpMessage());
			} 
		} 
		return errorObj;
	}
	
	/**
	 * An empty body or exactly "{}" yields a default GMCCVersion without calling Gson. Any other
	 * text, including " {}" with a space, goes through Gson, and a parse failure is rethrown as a
	 * connector exception.
	 */
	static GMCCVersion parseVersion(byte[] response) throws GMCCConnectorException{
		if (response == null) {
			throw new GMCCConnectorException("Version Parsing error : empty body");
		}
		GMCCVersion versionObj = null;
		String body = new String(response);
		if ((body.equals("{}")) || (body.equals(""))){
			versionObj = new GMCCVersion();
		}
		else {
			try {
				Gson gson = new Gson();
				versionObj = gson.fromJson(body, GMCCVersion.class); 
			} catch (Exception e) {
				throw new GMCCConnectorException("GMCC Version Parsing error", e);
			}
		}
		return versionObj;
	}
	
	/**
	 * For each of ten config keys in this fixed order, appends key="value" when the value is
	 * non-empty, using the key constant's toString as the name. With only app set to X and os set
	 * to Y, the result is app="X",os="Y".
	 */
	private static String buildDeviceHeader() {
		AppConfig config = AppConfig.getInstance(); 
		StringBuilder result = new StringBuilder();
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.app))) {
			result.append(ConfigKey.app.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.app));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.appid))) {
			result.append(ConfigKey.appid.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.appid));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.imei))) {
			result.append(ConfigKey.imei.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.imei));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.sdk))) {
			result.append(ConfigKey.sdk.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.sdk));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.sys))) {
			result.append(ConfigKey.sys.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.sys));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.os))) {
			result.append(ConfigKey.os.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.os));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.brand))) {
			result.append(ConfigKey.brand.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.brand));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.model))) {
			result.append(ConfigKey.model.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.model));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.imsi))) {
			result.append(ConfigKey.imsi.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.imsi));
			result.append("\",");
		}
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.mno))) {
			result.append(ConfigKey.mno.toString());
			result.append("=\"");
			result.append(config.getValue(ConfigKey.mno));
			result.append("\",");
		}
		// Drops the comma left after the last appended pair.
		result.setLength(result.length() - 1);
		return result.toString();
	}

	/**
	 * The JSON string is encoded with the platform default charset. A null string maps to an empty
	 * array.
	 */
	static byte[] toFeedbackBytes(Feedback feedback, String details) throws GMCCConnectorException {
		String jsonFeedback = toFeedbackJson(feedback, details);
		return jsonFeedback != null ? jsonFeedback.getBytes() : new byte[0];
	}

	/**
	 * A null feedback is replaced by a default Feedback. Details, when given, must be the text of
	 * a JSON object and are nested under "details"; an empty string adds nothing.
	 */
	static String toFeedbackJson(Feedback feedback, String details) throws GMCCConnectorException {
		if (feedback == null) {
			feedback = new Feedback();
		}
		Gson gson = new GsonBuilder().create();
		JsonElement feedbackElement = gson.toJsonTree(feedback);
		// This cast relies on Feedback serialising to a JSON object.
		JsonObject feedbackObject = (JsonObject) feedbackElement;
		if (details != null) {
			try {
				if (!details.isEmpty()) {
					JsonParser jsonParser = new JsonParser();
					// Malformed text throws JsonSyntaxException. Valid JSON that is not an object,
					// such as [1], makes getAsJsonObject throw IllegalStateException. Both are
					// reported with the same message.
					JsonObject detailsObject = jsonParser.parse(details).getAsJsonObject();
					// If the serialised Feedback already has a "details" member, add replaces it.
					feedbackObject.add("details", detailsObject);
				}
			} catch (JsonSyntaxException e) {
				throw new GMCCConnectorException("Details for feedback is NOT in correct JSON format");
			} catch (IllegalStateException e) {
				throw new GMCCConnectorException("Details for feedback is NOT in correct JSON format");
			}
		}
		return gson.toJson(feedbackObject);
	}

	
	static String versionUrl(String baseUrl) throws GMCCConnectorException {
		if (baseUrl == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		// For example, a base URL b gives b/version.
		return baseUrl + "/version";
	}

	static String offerUrl(String baseUrl, String offerId, String campaignId) throws GMCCConnectorException {
		if (baseUrl == null || offerId == null || campaignId == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		// offerId and campaignId are inserted without URL encoding. For example, offerId 7 and
		// campaignId 3 give <baseUrl>/foffers/7?campaignId=3.
		return baseUrl + "/foffers/" + offerId + "?campaignId=" + campaignId;
	}
	
	static String offerFeedbackUrl(String baseUrl, String offerId, String campaignId, String action) throws GMCCConnectorException {
		if (baseUrl == null || offerId == null || campaignId == null || action == null) {
			throw new GMCCConnectorException("Null argument for request parameter");
		}
		// For example, offerId 7, action buy and campaignId 3 give
		// <baseUrl>/foffers/7/buy?campaignId=3.
		return baseUrl + "/foffers/" + offerId + "/" + action + "?campaignId=" + campaignId;
	}
	
	/**
	 * The offer resource without a campaign, asked for in JSON: the details of a catalogue offer.
	 */
	static String offerDetailsUrl(String baseUrl, String offerId) throws GMCCConnectorException {
		if (baseUrl == null || offerId == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		return baseUrl + "/foffers/" + offerId;
	}

	/**
	 * Parses the details of a catalogue offer into an Offer. A body that does not parse, or that
	 * lacks a part the Offer is built from, is reported as a connector exception.
	 */
	static Offer parseOffer(byte[] response) throws GMCCConnectorException {
		if (response == null) {
			throw new GMCCConnectorException("Offer Parsing error : empty body");
		}
		try {
			// Unlike the other parsers, this decodes as UTF-8. Exceptions thrown by the Offer
			// constructor are caught here as well and become the same connector exception.
			OfferDetails details = new Gson().fromJson(new String(response, "UTF-8"), OfferDetails.class);
			return new Offer(details);
		} catch (Exception e) {
			throw new GMCCConnectorException("GMCC Offer Parsing error", e);
		}
	}

	/**
	 * Builds the JSON array of "viewed" feedbacks for the given offers, in the form the feedback
	 * queue sends: {"feedback":"viewed","meta":{"eventDate":...},"offerId":...,"campaignId":...}.
	 */
	static String toViewedOffersJson(ViewedOffer[] viewedOffers, String eventDate) {
		// Every entry shares the same eventDate. An empty array gives "[]", while a null array
		// fails in the loop with a NullPointerException.
		Gson gson = new GsonBuilder().create();
		JsonArray feedbacks = new JsonArray();
		for (ViewedOffer viewedOffer : viewedOffers) {
			// The first two constructor arguments stay null, and Gson's default settings leave
			// null fields out of the tree, so the ids come only from the ViewedOffer below.
			Feedback feedback = new Feedback(null, null, "viewed");
			feedback.getMetaData().setEventDate(eventDate);
			JsonObject feedbackObject = gson.toJsonTree(feedback).getAsJsonObject();
			// ViewedOffer has no getters: its two ids are taken from its JSON form.
			for (Map.Entry<String, JsonElement> id : gson.toJsonTree(viewedOffer).getAsJsonObject().entrySet()) {
				// JsonObject.add replaces any member of the same name, so the ViewedOffer's fields
				// win over the feedback's.
				feedbackObject.add(id.getKey(), id.getValue());
			}
			feedbacks.add(feedbackObject);
		}
		return gson.toJson(feedbacks);
	}

	static String feedbacksUrl(String baseUrl) throws GMCCConnectorException {
		if (baseUrl == null) {
			throw new GMCCConnectorException("Null argument for request parameter");
		}
		// This is the endpoint for posting a batch of feedbacks, such as the array from
		// toViewedOffersJson.
		return baseUrl + "/foffers/feedbacks";
	}
	
	static String logsAliveUrl(String baseUrl) throws GMCCConnectorException {
		if (baseUrl == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		return baseUrl + "/logs/alive";
	}
	
	static String errorRegUrl(String baseUrl) throws GMCCConnectorException {
		if (baseUrl == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		return baseUrl + "/logs/error/reg";
	}


	/**
	 * This is the seeding counterpart of buildAuthenticatedRequest. It needs the seeding state
	 * instead of credentials, and uses the dormant id with no oauth_token.
	 */
	static Request buildSeedingRequest(String url, String method, String lang, byte[] data) throws GMCCConnectorException {
		// Only url is checked for null. A null method skips the content headers and is handed to
		// Request as is.
		if (url == null) {
			throw new GMCCConnectorException("Request paremeter are missing");
		}
		Map<String, String> headers = new HashMap<String, String>();
		if (url.toLowerCase().startsWith("https")) { //only use authorization and other headers for secure connections
			// retrieve stored seeding state
			SeedingState state = SeedingManager.getInstance().loadState();
			if (state == null) {
				throw new GMCCConnectorException("Error retrieving seeding state");
			}
			
			//set headers for authorization 
			String authorization = "OAuth realm=\"" + state.getExternalId() + "\",oauth_consumer_key=\"" + state.getDormantId() + "\"";
			headers.put("Authorization", authorization);
			headers.put("gmcc-lang", lang);
			headers.put("Version", buildDeviceHeader());
			// Accept is fixed here, unlike the authenticated variant.
			headers.put("Accept", "application/json");
			String webview = getWebviewAgent();
			if (webview != null) {
				headers.put("Webview-Agent", webview);
			}
			String idHeader = buildIdHeader();
			if (idHeader != null) {
				headers.put("ID", idHeader);
			}
            // Unlike the authenticated variant, this sets Content-Type for every PUT or POST,
            // whatever data holds; Content-Length is the byte count of data, 0 when it is null.
            if ("PUT".equals(method) || "POST".equals(method)) {
                headers.put("Content-Type", "application/json");
                headers.put("Content-Length", String.valueOf(data != null ? data.length : 0));
            }
				
		}
		return new Request(url, method, headers, data);
	}

	static String dormantAliveUrl(String baseUrl) throws GMCCConnectorException {
		if (baseUrl == null) {
			throw new GMCCConnectorException("Request paremeter not found.");
		}
		// For example, a base URL b gives b/dormant/alive.
		return baseUrl + "/dormant/alive";
	}

	/**
	 * Follows the same rules as parseVersion. An empty body or "{}" gives a default KeepAlive, and
	 * any other body is parsed by Gson with failures wrapped.
	 */
	static KeepAlive parseKeepAlive(byte[] response) throws GMCCConnectorException {
		if (response == null) {
			throw new GMCCConnectorException("Keep Alive Parsing error : empty body");
		}
		KeepAlive keepAliveObj = null;
		String body = new String(response);
		if ((body.equals("{}")) || (body.equals(""))){
			keepAliveObj = new KeepAlive();
		}
		else {
			try {
				Gson gson = new Gson();
				keepAliveObj = gson.fromJson(body, KeepAlive.class); 
			} catch (Exception e) {
				throw new GMCCConnectorException("GMCC Keep Alive Parsing error", e);
			}
		}
		return keepAliveObj;
	}

	/**
	 * Returns null for a missing or empty config value, so callers leave the Webview-Agent header
	 * out rather than sending it empty.
	 */
	private static String getWebviewAgent() {
		AppConfig config = AppConfig.getInstance();
		String webview = null;
		if (!TextUtils.isEmpty(config.getValue(ConfigKey.webview))) {
			webview = config.getValue(ConfigKey.webview);
		}
		return webview;
	}

	/**
	 * Joins whichever ids are present, consumer key first. A consumer key K and a dormant id D
	 * give oauth_consumer_key="K",dormant_id="D".
	 */
	private static String buildIdHeader() {
		StringBuilder result = new StringBuilder();
		AuthenticationManager am = AuthenticationManager.getInstance();
		Credentials credentials = am.loadCredentials();
		if (credentials != null && !TextUtils.isEmpty(credentials.getConsumerKey())) {
			result.append("oauth_consumer_key");
			result.append("=\"");
			result.append(credentials.getConsumerKey());
			result.append("\",");
		} 
		SeedingManager sm = SeedingManager.getInstance();
		SeedingState ss = sm.loadState();
		if (ss != null && !TextUtils.isEmpty(ss.getDormantId())) {
			result.append("dormant_id");
			result.append("=\"");
			result.append(ss.getDormantId());
			result.append("\",");
		} 
		String header = null;
		// A non-empty builder always ends with a comma, which is trimmed here. An empty builder
		// gives a null header.
		if (result.length() > 1) {
			result.setLength(result.length() - 1);
			header = result.toString();
		}
		return header;
	}
}
