/*
 * Stand-in for the ad server (host ads.example), a Revive/OpenX-style delivery script:
 *   GET /www/delivery/adserver.php?zoneid=<id>  the zone's banner as HTML: a link around the banner
 *       image, then a hidden view pixel; an empty body for a zone without a banner;
 *   GET /www/delivery/lg.php?bannerid=&zoneid=&cb=  counts a view of the zone (1x1 GIF);
 *   GET /www/delivery/ck.php?bannerid=&zoneid=  counts a click and redirects to the banner's target;
 *   GET /www/images/<file>  the banner images.
 * The banners come from data/ads/zones.csv (zoneid;bannerid;titulo;imagem;destino) and the images
 * from data/ads/images/.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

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
	private static final File IMAGES = new File(DIR, "images");
	private static final String DELIVERY = "/www/delivery/";
	private static final String IMAGES_PATH = "/www/images/";

	/** A transparent 1x1 GIF, the view pixel's body. */
	private static final byte[] PIXEL = {
			'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0,
			';'};

	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();
	private final AtomicInteger cacheBuster = new AtomicInteger();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServer.fields(exchange.getRequestURI().getRawQuery());
		String zoneId = query.get("zoneid");
		if (!"GET".equals(exchange.getRequestMethod())) {
			StubServer.send(exchange, 405, "text/plain", "GET only");
		} else if (path.equals(DELIVERY + "adserver.php")) {
			count(requests, zoneId);
			String[] banner = banner(zoneId);
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			// Like the real script, a zone without a banner gets an empty page.
			StubServer.send(exchange, 200, "text/html; charset=UTF-8", banner == null ? "" : html(exchange, zoneId, banner));
		} else if (path.equals(DELIVERY + "lg.php")) {
			count(views, zoneId);
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			StubServer.send(exchange, 200, "image/gif", PIXEL);
		} else if (path.equals(DELIVERY + "ck.php")) {
			String[] banner = banner(zoneId);
			if (banner == null) {
				StubServer.send(exchange, 404, "text/plain", "no banner in zone " + zoneId);
			} else {
				count(clicks, zoneId);
				exchange.getResponseHeaders().set("Location", banner[4]);
				StubServer.send(exchange, 302, "text/plain", banner[4]);
			}
		} else if (path.startsWith(IMAGES_PATH)) {
			sendFile(exchange, IMAGES, path.substring(IMAGES_PATH.length()), "image/png");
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

	/** Clicks received for a zone. */
	public int clicks(String zoneId) {
		return get(clicks, zoneId);
	}

	/** The row of zones.csv for the zone: zoneid, bannerid, titulo, imagem, destino; null when none. */
	private static String[] banner(String zoneId) throws IOException {
		List<String> lines = Files.readAllLines(new File(DIR, "zones.csv").toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] columns = line.split(";", -1);
			if (columns.length == 5 && columns[0].equals(zoneId)) {
				return columns;
			}
		}
		return null;
	}

	private String html(HttpExchange exchange, String zoneId, String[] banner) {
		String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
				+ exchange.getRequestHeaders().getFirst("Host");
		String ids = "bannerid=" + banner[1] + "&amp;zoneid=" + zoneId;
		String title = escape(banner[2]);
		return "<a href='" + base + DELIVERY + "ck.php?" + ids + "' target='_blank'>"
				+ "<img src='" + base + IMAGES_PATH + banner[3] + "'" + size(new File(IMAGES, banner[3]))
				+ " alt='" + title + "' title='" + title + "' border='0' /></a>"
				+ "<div id='beacon_" + banner[1] + "' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'>"
				+ "<img src='" + base + DELIVERY + "lg.php?" + ids + "&amp;cb=" + cacheBuster.incrementAndGet() + "'"
				+ " width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div>\n";
	}

	/** The width and height attributes, read from the PNG's header; nothing when it is no PNG. */
	private static String size(File png) {
		try {
			byte[] data = Files.readAllBytes(png.toPath());
			if (data.length < 24 || data[1] != 'P' || data[2] != 'N' || data[3] != 'G') {
				return "";
			}
			return " width='" + int32(data, 16) + "' height='" + int32(data, 20) + "'";
		} catch (IOException e) {
			return "";
		}
	}

	private static int int32(byte[] data, int at) {
		return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** Sends a file of a data folder by its plain name (no path), or 404. */
	static void sendFile(HttpExchange exchange, File dir, String name, String type) throws IOException {
		File file = new File(dir, name);
		if (!name.matches("[A-Za-z0-9._-]+") || !file.isFile()) {
			StubServer.send(exchange, 404, "text/plain", "not found: " + name);
			return;
		}
		exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
		StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void count(Map<String, AtomicInteger> counts, String zoneId) {
		counts.computeIfAbsent(String.valueOf(zoneId), k -> new AtomicInteger()).incrementAndGet();
	}

	private static int get(Map<String, AtomicInteger> counts, String zoneId) {
		AtomicInteger count = counts.get(zoneId);
		return count == null ? 0 : count.get();
	}
}
