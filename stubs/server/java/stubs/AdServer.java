/*
 * Stand-in for the ad server (host ads.example), a Revive/OpenX-style delivery script:
 *   GET /www/delivery/adserver.php?zoneid=<id>  the zone's banner as HTML: the banner image in a
 *       link to its click address (ck.php, which the app opens in the browser), then a hidden view
 *       pixel; an empty body for a zone without a banner;
 *   GET /www/delivery/lg.php?bannerid=&zoneid=&cb=  counts a view of the zone (1x1 GIF);
 *   GET /www/images/<file>  the banner images.
 * The banners come from data/ads/zones.csv (zoneid;bannerid;titulo;imagem) and the images from
 * data/ads/images/.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "ads");
	private static final String DELIVERY = "/www/delivery/";
	private static final String IMAGES_PATH = "/www/images/";

	/** A transparent 1x1 GIF, the view pixel's body. */
	private static final byte[] PIXEL = {
			'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0,
			';'};

	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();
	private final AtomicInteger cacheBuster = new AtomicInteger();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String zoneId = StubServer.fields(exchange.getRequestURI().getRawQuery()).get("zoneid");
		if (path.equals(DELIVERY + "adserver.php")) {
			count(requests, zoneId);
			String[] banner = banner(zoneId);
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			// Like the real script, a zone without a banner gets an empty page.
			StubServer.send(exchange, 200, "text/html; charset=UTF-8", banner == null ? "" : html(exchange, zoneId, banner));
		} else if (path.equals(DELIVERY + "lg.php")) {
			count(views, zoneId);
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			StubServer.send(exchange, 200, "image/gif", PIXEL);
		} else if (path.startsWith(IMAGES_PATH)) {
			StubServer.sendFile(exchange, new File(DIR, "images"), path.substring(IMAGES_PATH.length()), "image/png");
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found: " + path);
		}
	}

	/** Ad requests received for a zone. */
	public int requests(String zoneId) {
		return get(requests, zoneId);
	}

	/** View pixels received for a zone. */
	public int views(String zoneId) {
		return get(views, zoneId);
	}

	/** The row of zones.csv for the zone: zoneid, bannerid, titulo, imagem; null when none. */
	private static String[] banner(String zoneId) throws IOException {
		List<String> lines = Files.readAllLines(new File(DIR, "zones.csv").toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] columns = line.split(";", -1);
			if (columns.length == 4 && columns[0].equals(zoneId)) {
				return columns;
			}
		}
		return null;
	}

	private String html(HttpExchange exchange, String zoneId, String[] banner) {
		String base = StubServer.base(exchange);
		String ids = "bannerid=" + banner[1] + "&amp;zoneid=" + zoneId;
		return "<a href='" + base + DELIVERY + "ck.php?" + ids + "' target='_blank'>"
				+ "<img src='" + base + IMAGES_PATH + banner[3] + "' alt='" + StubServer.escape(banner[2]) + "' border='0' /></a>"
				+ "<div id='beacon_" + banner[1] + "' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'>"
				+ "<img src='" + base + DELIVERY + "lg.php?" + ids + "&amp;cb=" + cacheBuster.incrementAndGet() + "'"
				+ " width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div>\n";
	}

	private static void count(Map<String, AtomicInteger> counts, String zoneId) {
		counts.computeIfAbsent(String.valueOf(zoneId), k -> new AtomicInteger()).incrementAndGet();
	}

	private static int get(Map<String, AtomicInteger> counts, String zoneId) {
		AtomicInteger count = counts.get(zoneId);
		return count == null ? 0 : count.get();
	}
}
