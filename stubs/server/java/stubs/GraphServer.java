/*
 * Stand-in for the Facebook Graph API (graph.facebook.com, over HTTPS), as the app's Facebook SDK
 * stand-in calls it. Data in data/graph/: me.json (the signed-in user), pages/<id>.json (a page with
 * its "username" and its "posts") and pictures/ (PNG files). A leading version segment (/v2.5/...) is
 * ignored. Every node but the pictures needs an access_token; errors come as Graph "error" objects.
 *   GET  /me?fields=...                 the user, with the asked fields (default id,name);
 *   POST /me/feed  message, link        records the post (see published()) and answers its id;
 *   GET  /<page id or username>/posts?fields=...&limit=n   (or /feed) the page's newest posts;
 *   GET  /<id>/picture                  redirects to /pictures/<id>.png, or the silhouette;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GraphServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "graph");
	private static final int DEFAULT_LIMIT = 25;

	private final List<Map<String, String>> published = new CopyOnWriteArrayList<>();

	/** The posts published to /me/feed, oldest first: id, access_token, message and link. */
	public List<Map<String, String>> published() {
		return new ArrayList<>(published);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		Map<String, String> params = StubServer.fields(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(method)) {
			params.putAll(StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
		}
		List<String> path = new ArrayList<>();
		for (String segment : exchange.getRequestURI().getPath().split("/")) {
			if (!segment.isEmpty() && !(path.isEmpty() && segment.matches("v\\d+\\.\\d+"))) {
				path.add(segment);
			}
		}

		if (path.size() == 2 && path.get(0).equals("pictures") && "GET".equals(method)) {
			File file = new File(DIR, "pictures/" + path.get(1));
			if (file.isFile() && !path.get(1).contains("..")) {
				StubServer.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				error(exchange, 404, 803, "(#803) Some of the aliases you requested do not exist: " + path.get(1));
			}
		} else if (path.size() == 2 && path.get(1).equals("picture") && "GET".equals(method)) {
			String file = new File(DIR, "pictures/" + path.get(0) + ".png").isFile() ? path.get(0) + ".png" : "silhouette.png";
			exchange.getResponseHeaders().set("Location", "https://graph.facebook.com/pictures/" + file);
			StubServer.send(exchange, 302, "text/plain", "");
		} else if (params.getOrDefault("access_token", "").isEmpty()) {
			error(exchange, 400, 104, "An access token is required to request this resource.");
		} else if (path.equals(Collections.singletonList("me")) && "GET".equals(method)) {
			JsonObject user = read("me.json").getAsJsonObject();
			StubServer.send(exchange, 200, "application/json", select(user, params.getOrDefault("fields", "id,name")).toString());
		} else if (path.equals(Arrays.asList("me", "feed")) && "POST".equals(method)) {
			publish(exchange, params);
		} else if (path.size() == 2 && (path.get(1).equals("posts") || path.get(1).equals("feed")) && "GET".equals(method)) {
			JsonObject page = page(path.get(0));
			if (page == null) {
				error(exchange, 404, 803, "(#803) Some of the aliases you requested do not exist: " + path.get(0));
			} else {
				StubServer.send(exchange, 200, "application/json", posts(page, params).toString());
			}
		} else {
			error(exchange, 400, 2500, "Unknown path components: /" + String.join("/", path));
		}
	}

	private void publish(HttpExchange exchange, Map<String, String> params) throws IOException {
		String message = params.getOrDefault("message", "");
		String link = params.getOrDefault("link", "");
		if (message.isEmpty() && link.isEmpty()) {
			error(exchange, 400, 100, "(#100) Missing message or attachment");
			return;
		}
		String id = read("me.json").getAsJsonObject().get("id").getAsString() + "_" + (published.size() + 1);
		Map<String, String> post = new LinkedHashMap<>();
		post.put("id", id);
		post.put("access_token", params.get("access_token"));
		post.put("message", message);
		post.put("link", link);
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
		int limit;
		try {
			limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(DEFAULT_LIMIT)));
		} catch (NumberFormatException e) {
			limit = DEFAULT_LIMIT;
		}
		JsonArray data = new JsonArray();
		for (JsonObject post : posts.subList(0, Math.max(0, Math.min(limit, posts.size())))) {
			data.add(select(post, params.getOrDefault("fields", "id,message,created_time")));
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

	private static JsonObject page(String idOrUsername) throws IOException {
		File[] files = new File(DIR, "pages").listFiles((dir, name) -> name.endsWith(".json"));
		for (File file : files == null ? new File[0] : files) {
			JsonObject page = read("pages/" + file.getName()).getAsJsonObject();
			if (page.get("id").getAsString().equals(idOrUsername)
					|| page.has("username") && page.get("username").getAsString().equalsIgnoreCase(idOrUsername)) {
				return page;
			}
		}
		return null;
	}

	private static JsonElement read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8));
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
