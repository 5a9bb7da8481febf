/*
 * Stand-in for the layout server (host layout.example). Form fields of both checks: os, device,
 * imei, t, v (the app's layout version), appversion.
 *   POST /layout/restoration  {"restore-layout": true} when a form field equals a value listed in
 *       data/layout/restore.txt (field=value lines), else {"restore-layout": false};
 *   POST /layout/update  {"update": true, "url": "http://<host>/layout/<version>/layout.zip",
 *       "version": <version>} for the newest layout version in data/layout above v, else
 *       {"update": false};
 *   GET /layout/<version>/layout.zip  that version as a zip: the folder data/layout/<version>/
 *       (layout.json and the images it names) zipped, or the file data/layout/<version>.zip as it is.
 *       It carries ETag, Last-Modified and Accept-Ranges, and answers one byte range (Range
 *       "bytes=a-", "bytes=a-b", "bytes=-n") with 206 and Content-Range, or 416 past the end; with
 *       If-Range it answers the range only while the ETag or the Last-Modified date given still
 *       matches, else 200 with the whole file. With "?cut=n" (for tests) it answers 200 with only the
 *       first n bytes, a zip broken off in the middle.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LayoutServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "layout");
	private static final String JSON = "application/json; charset=UTF-8";
	private static final Pattern ZIP_PATH = Pattern.compile("/layout/([0-9]+(?:\\.[0-9]+)?)/layout\\.zip");
	private static final Pattern RANGE = Pattern.compile("bytes=([0-9]*)-([0-9]*)");
	private static final Pattern CUT = Pattern.compile("cut=([0-9]+)");

	private final Map<String, Zip> zips = new ConcurrentHashMap<>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Matcher zipPath = ZIP_PATH.matcher(path);
		if (path.equals("/layout/restoration") || path.equals("/layout/update")) {
			if (!"POST".equals(method)) {
				StubServer.send(exchange, 405, "text/plain", "POST only");
				return;
			}
			Map<String, String> form = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
			log.add("POST " + path + " " + form);
			if (path.equals("/layout/restoration")) {
				StubServer.send(exchange, 200, JSON, "{\"restore-layout\": " + restore(form) + "}");
			} else {
				update(exchange, form);
			}
		} else if (zipPath.matches() && "GET".equals(method)) {
			Zip zip = zip(zipPath.group(1));
			if (zip == null) {
				StubServer.send(exchange, 404, "text/plain", "no layout " + zipPath.group(1));
			} else {
				sendZip(exchange, zip);
			}
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found: " + method + " " + path);
		}
	}

	/** What the server received and answered, one line each ("POST /layout/update {...}", "GET ... 206 ..."). */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	private static boolean restore(Map<String, String> form) throws IOException {
		File file = new File(DIR, "restore.txt");
		if (!file.isFile()) {
			return false;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0
					&& line.substring(eq + 1).trim().equals(form.get(line.substring(0, eq).trim()))) {
				return true;
			}
		}
		return false;
	}

	private void update(HttpExchange exchange, Map<String, String> form) throws IOException {
		BigDecimal current;
		try {
			current = new BigDecimal(String.valueOf(form.get("v")).trim());
		} catch (NumberFormatException e) {
			StubServer.send(exchange, 400, "text/plain", "field v is no version: " + form.get("v"));
			return;
		}
		BigDecimal newest = null;
		for (BigDecimal version : versions()) {
			if (version.compareTo(current) > 0 && (newest == null || version.compareTo(newest) > 0)) {
				newest = version;
			}
		}
		if (newest == null) {
			StubServer.send(exchange, 200, JSON, "{\"update\": false}");
		} else {
			String url = (exchange instanceof HttpsExchange ? "https://" : "http://")
					+ exchange.getRequestHeaders().getFirst("Host") + "/layout/" + newest.toPlainString() + "/layout.zip";
			StubServer.send(exchange, 200, JSON,
					"{\"update\": true, \"url\": \"" + url + "\", \"version\": " + newest.toPlainString() + "}");
		}
	}

	/** The versions in the data folder: folders holding a layout.json, and <version>.zip files. */
	private static List<BigDecimal> versions() {
		List<BigDecimal> versions = new ArrayList<>();
		File[] files = DIR.listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (file.isDirectory() && new File(file, "layout.json").isFile()) {
				addVersion(versions, name);
			} else if (file.isFile() && name.endsWith(".zip")) {
				addVersion(versions, name.substring(0, name.length() - 4));
			}
		}
		return versions;
	}

	private static void addVersion(List<BigDecimal> versions, String name) {
		try {
			versions.add(new BigDecimal(name));
		} catch (NumberFormatException e) {
			// not a version
		}
	}

	/** The zip of a version, built again when its files change; null when there is no such version. */
	private Zip zip(String version) throws IOException {
		File folder = new File(DIR, version);
		File file = new File(DIR, version + ".zip");
		List<File> files = new ArrayList<>();
		boolean fromFolder = new File(folder, "layout.json").isFile();
		if (fromFolder) {
			collect(folder, files);
		} else if (file.isFile()) {
			files.add(file);
		} else {
			return null;
		}
		long modified = 0;
		for (File f : files) {
			modified = Math.max(modified, f.lastModified());
		}
		String stamp = files.size() + "@" + modified;
		Zip zip = zips.get(version);
		if (zip == null || !zip.stamp.equals(stamp)) {
			byte[] data = fromFolder ? zipFolder(folder, files) : Files.readAllBytes(file.toPath());
			zip = new Zip(data, stamp, modified);
			zips.put(version, zip);
		}
		return zip;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else {
				files.add(child);
			}
		}
	}

	/** layout.json first, then the other files in name order, each under its path in the folder. */
	private static byte[] zipFolder(File folder, List<File> files) throws IOException {
		List<File> ordered = new ArrayList<>(files);
		File json = new File(folder, "layout.json");
		ordered.remove(json);
		ordered.add(0, json);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (File file : ordered) {
				String name = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private void sendZip(HttpExchange exchange, Zip zip) throws IOException {
		Headers request = exchange.getRequestHeaders();
		Headers response = exchange.getResponseHeaders();
		response.set("ETag", zip.etag);
		response.set("Last-Modified", zip.lastModified);
		response.set("Accept-Ranges", "bytes");
		int length = zip.data.length;
		Matcher cut = CUT.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		if (cut.matches()) {
			byte[] part = Arrays.copyOf(zip.data, (int) Math.min(length, Long.parseLong(cut.group(1))));
			log.add("GET " + exchange.getRequestURI().getPath() + " 200 " + part.length + " of " + length);
			StubServer.send(exchange, 200, "application/zip", part);
			return;
		}
		String range = request.getFirst("Range");
		String ifRange = request.getFirst("If-Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
		// A range is answered only while the If-Range validator, if any, still names this file;
		// a range of another form (several ranges, other units) is ignored.
		if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())
				&& (ifRange == null || ifRange.trim().equals(zip.etag) || ifRange.trim().equals(zip.lastModified))) {
			long start;
			long end;
			try {
				if (matcher.group(1).isEmpty()) {
					start = Math.max(0, length - Long.parseLong(matcher.group(2)));
					end = length - 1;
				} else {
					start = Long.parseLong(matcher.group(1));
					end = matcher.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(matcher.group(2)), length - 1);
				}
			} catch (NumberFormatException e) {
				start = length;
				end = -1;
			}
			if (start >= length || start > end) {
				response.set("Content-Range", "bytes */" + length);
				log.add("GET " + exchange.getRequestURI().getPath() + " 416 " + range);
				StubServer.send(exchange, 416, "text/plain", "range not satisfiable: " + range);
				return;
			}
			response.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
			log.add("GET " + exchange.getRequestURI().getPath() + " 206 bytes " + start + "-" + end + "/" + length);
			StubServer.send(exchange, 206, "application/zip", Arrays.copyOfRange(zip.data, (int) start, (int) end + 1));
			return;
		}
		log.add("GET " + exchange.getRequestURI().getPath() + " 200 " + length
				+ (range == null ? "" : " (range " + range + ", If-Range " + ifRange + ")"));
		StubServer.send(exchange, 200, "application/zip", zip.data);
	}

	private static final class Zip {
		final byte[] data;
		final String stamp;
		final String etag;
		final String lastModified;

		Zip(byte[] data, String stamp, long modified) {
			this.data = data;
			this.stamp = stamp;
			this.etag = "\"" + sha1(data).substring(0, 16) + "\"";
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			this.lastModified = format.format(new Date(modified));
		}

		private static String sha1(byte[] data) {
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
					hex.append(String.format("%02x", b));
				}
				return hex.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
