/*
 * Stand-in for the Twitter REST API 1.1 timeline (twitter.example). Data in data/twitter/:
 * <screen name>.json (the account's tweets, created_at in Twitter's "EEE MMM dd HH:mm:ss Z yyyy"
 * form) and profile_images/ (PNG files).
 *   GET /1.1/statuses/user_timeline.json?screen_name=...&count=n  the newest n tweets, newest first;
 *   GET /profile_images/<file>  a profile image.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves stored tweets and profile images without checking credentials, unlike the real v1.1 API,
 * which requires authentication.
 */
public final class TwitterServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "twitter");
	private static final String TIMELINE = "/1.1/statuses/user_timeline.json";
	private static final String IMAGES = "/profile_images/";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServer.fields(exchange.getRequestURI().getRawQuery());
		String screenName = String.valueOf(params.get("screen_name")).toLowerCase(Locale.ROOT);
		File file = new File(DIR, screenName + ".json");
		if (path.startsWith(IMAGES)) {
			StubServer.sendFile(exchange, new File(DIR, "profile_images"), path.substring(IMAGES.length()), "image/png");
		} else if (!path.equals(TIMELINE) || !screenName.matches("\\w+") || !file.isFile()) {
			StubServer.send(exchange, 404, "text/plain", "not found: " + exchange.getRequestURI());
		} else {
			// A missing count throws here and no cap applies, whereas the real endpoint defaults
			// count to 20 and caps it at 200.
			int count = Integer.parseInt(params.get("count"));
			List<JsonObject> tweets = new ArrayList<>();
			for (JsonElement tweet : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
				tweets.add(tweet.getAsJsonObject());
			}
			tweets.sort((a, b) -> time(b).compareTo(time(a)));
			JsonArray timeline = new JsonArray();
			for (JsonObject tweet : tweets.subList(0, Math.min(count, tweets.size()))) {
				timeline.add(tweet);
			}
			StubServer.send(exchange, 200, "application/json; charset=utf-8", timeline.toString());
		}
	}

	private static Date time(JsonObject tweet) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(tweet.get("created_at").getAsString());
		} catch (ParseException e) {
			throw new IllegalStateException("bad created_at in data/twitter: " + tweet.get("created_at"), e);
		}
	}
}
