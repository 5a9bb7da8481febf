/*
 * Stand-in for the offer server of the offer library (host offers.example, HTTPS). The library's
 * server_url may carry a path prefix; the routes below are matched at the end of the path:
 *   GET  /foffers/{offerId}?campaignId=    the HTML offer as a zip: a "manifest" entry
 *        (data/offers/{offerId}/manifest.json) and an "html.zip" entry holding the files of
 *        data/offers/{offerId}/html/; asked with Accept: application/json and no campaign, the
 *        catalogue details of the offer instead (data/offers/{offerId}/details.json);
 *   GET  /foffers/{offerId}/{file}         a file of the offer's html folder (its images);
 *   PUT  /foffers/{offerId}/{type}?campaignId=  one feedback, sent at once: a JSON object;
 *   PUT  /foffers/feedbacks                a batch of feedbacks: a JSON array of objects with
 *        offerId, campaignId and feedback (the type);
 *   GET  /logs/alive, /dormant/alive       keep-alive of a registered / a not yet registered device:
 *        the entries "alive" and "dormant" of data/offers/keepalive.json, or the answer a test
 *        set (answerKeepAlive);
 *   PUT  /logs/error/reg                   a registration log (JSON object).
 * Every request must carry the library's OAuth Authorization header. Errors are answered as the
 * library parses them: {"errorCode":..., "errorMessage":...}. Feedbacks and logs are recorded for
 * tests.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class OfferServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "offers");
	private static final String JSON = "application/json";

	private static final Pattern FEEDBACKS = Pattern.compile(".*/foffers/feedbacks");
	private static final Pattern OFFER = Pattern.compile(".*/foffers/([^/]+)");
	private static final Pattern OFFER_PART = Pattern.compile(".*/foffers/([^/]+)/(.+)");
	private static final Pattern ALIVE = Pattern.compile(".*/(logs|dormant)/alive");
	private static final Pattern REG_LOG = Pattern.compile(".*/logs/error/reg");

	/** A feedback as received: the offer, the campaign, the type and the JSON sent. */
	public record Feedback(String offerId, String campaignId, String type, String json) {
	}

	private final List<Feedback> feedbacks = new ArrayList<>();
	private final List<String> registrationLogs = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	/** Keep-alive answers ("alive", "dormant") a test put in place of the data file's. */
	private final Map<String, String> keepAliveAnswers = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServer.fields(exchange.getRequestURI().getRawQuery());
		synchronized (this) {
			requests.add(method + " " + path);
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m;
		if (authorization == null || !authorization.startsWith("OAuth ")) {
			error(exchange, 401, "UNAUTHORIZED", "Missing OAuth authorization");
		} else if ("GET".equals(method) && (m = ALIVE.matcher(path)).matches()) {
			String kind = "logs".equals(m.group(1)) ? "alive" : "dormant";
			JsonObject answers = JsonParser.parseString(read(new File(DIR, "keepalive.json"))).getAsJsonObject();
			StubServer.send(exchange, 200, JSON, keepAliveAnswers.getOrDefault(kind, answers.get(kind).toString()));
		} else if ("PUT".equals(method) && REG_LOG.matcher(path).matches()) {
			JsonElement log = parse(StubServer.body(exchange));
			if (log == null || !log.isJsonObject()) {
				error(exchange, 400, "BAD_REQUEST", "A registration log is a JSON object");
			} else {
				synchronized (this) {
					registrationLogs.add(log.toString());
				}
				StubServer.send(exchange, 200, JSON, "{}");
			}
		} else if ("PUT".equals(method) && FEEDBACKS.matcher(path).matches()) {
			batch(exchange);
		} else if ((m = OFFER.matcher(path)).matches() && "GET".equals(method)) {
			offer(exchange, m.group(1), query.get("campaignId"));
		} else if ((m = OFFER_PART.matcher(path)).matches() && "GET".equals(method)) {
			File html = new File(new File(offerDir(m.group(1)), "html"), m.group(2));
			if (m.group(2).contains("..") || !html.isFile()) {
				error(exchange, 404, "NOT_FOUND", "No file " + m.group(2));
			} else {
				StubServer.send(exchange, 200, html.getName().endsWith(".png") ? "image/png" : "text/html", Files.readAllBytes(html.toPath()));
			}
		} else if ((m = OFFER_PART.matcher(path)).matches() && "PUT".equals(method)) {
			feedback(exchange, m.group(1), query.get("campaignId"), m.group(2));
		} else {
			error(exchange, 404, "NOT_FOUND", method + " " + path);
		}
	}

	/**
	 * Makes the keep-alive of this kind ("alive" or "dormant") answer this JSON, as the server does
	 * when it moves the device to another seeding state; null gives the data file's answer again.
	 */
	public void answerKeepAlive(String kind, String json) {
		if (json == null) {
			keepAliveAnswers.remove(kind);
		} else {
			keepAliveAnswers.put(kind, json);
		}
	}

	/** The feedbacks received so far, single and batched, in arrival order. */
	public synchronized List<Feedback> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** The registration logs received so far, as JSON. */
	public synchronized List<String> registrationLogs() {
		return new ArrayList<>(registrationLogs);
	}

	/** The requests received so far, as "METHOD path". */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void offer(HttpExchange exchange, String offerId, String campaignId) throws IOException {
		File dir = offerDir(offerId);
		String accept = String.valueOf(exchange.getRequestHeaders().getFirst("Accept"));
		if (dir == null) {
			error(exchange, 404, "OFFER_NOT_FOUND", "No offer " + offerId);
		} else if (campaignId == null && accept.contains(JSON)) {
			sendJson(exchange, new File(dir, "details.json"));
		} else if (!campaignOf(dir).equals(campaignId)) {
			error(exchange, 404, "OFFER_NOT_FOUND", "Offer " + offerId + " is not in campaign " + campaignId);
		} else {
			ByteArrayOutputStream html = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(html)) {
				addFiles(zip, new File(dir, "html"), "");
			}
			ByteArrayOutputStream offer = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(offer)) {
				zip.putNextEntry(new ZipEntry("manifest"));
				zip.write(Files.readAllBytes(new File(dir, "manifest.json").toPath()));
				zip.putNextEntry(new ZipEntry("html.zip"));
				zip.write(html.toByteArray());
			}
			StubServer.send(exchange, 200, "application/zip", offer.toByteArray());
		}
	}

	private void feedback(HttpExchange exchange, String offerId, String campaignId, String type) throws IOException {
		File dir = offerDir(offerId);
		JsonElement body = parse(StubServer.body(exchange));
		if (dir == null || !campaignOf(dir).equals(campaignId)) {
			error(exchange, 404, "OFFER_NOT_FOUND", "No offer " + offerId + " in campaign " + campaignId);
		} else if (type.contains("/") || body == null || !body.isJsonObject()) {
			error(exchange, 400, "BAD_REQUEST", "A feedback is a JSON object");
		} else {
			synchronized (this) {
				feedbacks.add(new Feedback(offerId, campaignId, type, body.toString()));
			}
			StubServer.send(exchange, 200, JSON, "{}");
		}
	}

	private void batch(HttpExchange exchange) throws IOException {
		JsonElement body = parse(StubServer.body(exchange));
		List<Feedback> received = new ArrayList<>();
		if (body != null && body.isJsonArray()) {
			for (JsonElement element : body.getAsJsonArray()) {
				JsonObject item = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
				if (!item.has("offerId") || !item.has("campaignId") || !item.has("feedback")) {
					received = null;
					break;
				}
				received.add(new Feedback(item.get("offerId").getAsString(), item.get("campaignId").getAsString(),
						item.get("feedback").getAsString(), item.toString()));
			}
		} else {
			received = null;
		}
		if (received == null) {
			error(exchange, 400, "BAD_REQUEST", "A batch is a JSON array of feedbacks with offerId, campaignId and feedback");
		} else {
			synchronized (this) {
				feedbacks.addAll(received);
			}
			StubServer.send(exchange, 200, JSON, "{}");
		}
	}

	/** The data folder of an offer, or null when there is none. */
	private static File offerDir(String offerId) {
		File dir = new File(DIR, offerId);
		return !offerId.contains("..") && new File(dir, "manifest.json").isFile() ? dir : null;
	}

	private static String campaignOf(File dir) throws IOException {
		JsonObject manifest = JsonParser.parseString(read(new File(dir, "manifest.json"))).getAsJsonObject();
		return manifest.getAsJsonObject("campaign").get("id").getAsString();
	}

	/** Adds the files under a folder with their relative names; like the offer tools, no folder entries. */
	private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
	}

	private static JsonElement parse(byte[] body) {
		try {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange exchange, File file) throws IOException {
		if (file.isFile()) {
			StubServer.send(exchange, 200, JSON, Files.readAllBytes(file.toPath()));
		} else {
			error(exchange, 404, "NOT_FOUND", "No " + file.getName());
		}
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("errorCode", code);
		error.addProperty("errorMessage", message);
		StubServer.send(exchange, status, JSON, error.toString());
	}
}
