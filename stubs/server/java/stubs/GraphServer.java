/*
 * Stand-in for the Facebook Graph API (graph.facebook.com, over HTTPS), as the app's Facebook SDK
 * stand-in calls it. Data in data/graph/: me.json (the signed-in user), pages/<id>.json (a page with
 * its "posts") and pictures/ (PNG files). Every node but the pictures needs an access_token; errors
 * come as Graph "error" objects.
 *   GET  /me?fields=...                 the user, with the asked fields;
 *   POST /me/feed  message, link        records the post (see published()) and answers its id;
 *   GET  /<page id>/posts?fields=...&limit=n   the page's newest posts;
 *   GET  /<id>/picture                  redirects to /pictures/<id>.png;
 *   GET  /pictures/<file>               a picture.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GraphServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "graph");

	private final List<Map<String, String>> published = new CopyOnWriteArrayList<>();

	/** The posts published to /me/feed, oldest first: id, message and link. */
	public List<Map<String, String>> published() {
		return new ArrayList<>(published);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> params = StubServer.fields(exchange.getRequestURI().getRawQuery());
		if (post) {
			params.putAll(StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
		}
		String path = exchange.getRequestURI().getPath();
		String[] segments = path.substring(1).split("/");
		File page = new File(DIR, "pages/" + segments[0] + ".json");

		if (segments.length == 2 && segments[0].equals("pictures")) {
			StubServer.sendFile(exchange, new File(DIR, "pictures"), segments[1], "image/png");
		} else if (segments.length == 2 && segments[1].equals("picture")) {
			exchange.getResponseHeaders().set("Location", "https://graph.facebook.com/pictures/" + segments[0] + ".png");
			StubServer.send(exchange, 302, "text/plain", "");
		} else if (params.getOrDefault("access_token", "").isEmpty()) {
			error(exchange, 400, 104, "An access token is required to request this resource.");
		} else if (path.equals("/me") && !post) {
			StubServer.send(exchange, 200, "application/json", select(read(new File(DIR, "me.json")), params.get("fields")).toString());
		} else if (path.equals("/me/feed") && post) {
			publish(exchange, params);
		} else if (segments.length == 2 && segments[1].equals("posts") && page.isFile() && !post) {
			StubServer.send(exchange, 200, "application/json", posts(read(page), params).toString());
		} else {
			error(exchange, 404, 803, "(#803) Some of the aliases you requested do not exist: " + path);
		}
	}

	private void publish(HttpExchange exchange, Map<String, String> params) throws IOException {
		String id = read(new File(DIR, "me.json")).get("id").getAsString() + "_" + (published.size() + 1);
		Map<String, String> post = new LinkedHashMap<>();
		post.put("id", id);
		post.put("message", params.get("message"));
		post.put("link", params.get("link"));
		published.add(post);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		StubServer.send(exchange, 200, "application/json", answer.toString());
	}

	/** The page's posts, newest first (ISO 8601 times in UTC compare as text), up to the limit. */
	private static JsonObject posts(JsonObject page, Map<String, String> params) {
		List<JsonObject> posts = new ArrayList<>();
		for (JsonElement post : page.getAsJsonArray("posts")) {
			posts.add(post.getAsJsonObject());
		}
		posts.sort((a, b) -> b.get("created_time").getAsString().compareTo(a.get("created_time").getAsString()));
		JsonArray data = new JsonArray();
		for (JsonObject post : posts.subList(0, Math.min(Integer.parseInt(params.get("limit")), posts.size()))) {
			data.add(select(post, params.get("fields")));
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return answer;
	}

	/** The node's id and the asked fields it has ("a, b" or "a,b"). */
	private static JsonObject select(JsonObject node, String fields) {
		JsonObject selected = new JsonObject();
		selected.add("id", node.get("id"));
		for (String field : fields.split(",")) {
			String name = field.trim();
			if (node.has(name)) {
				selected.add(name, node.get(name));
			}
		}
		return selected;
	}

	private static JsonObject read(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", code == 104 ? "OAuthException" : "GraphMethodException");
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		StubServer.send(exchange, status, "application/json", answer.toString());
	}
}
