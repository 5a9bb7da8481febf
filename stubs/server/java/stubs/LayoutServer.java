/*
 * Stand-in for the layout server (host layout.example). Form fields of both checks: os, device,
 * imei, t, v (the app's layout version), appversion.
 *   POST /layout/restoration  {"restore-layout": true} when a form field equals a value listed in
 *       data/layout/restore.txt (field=value lines), else {"restore-layout": false};
 *   POST /layout/update  {"update": true, "url": "http://<host>/layout/<version>/layout.zip",
 *       "version": <version>} for the newest layout version in data/layout above v, else
 *       {"update": false};
 *   GET /layout/<version>/layout.zip  that version as a zip: the folder data/layout/<version>/
 *       (layout.json and the images it names) zipped. It carries ETag, Last-Modified and
 *       Accept-Ranges, and answers a range "bytes=a-" with 206 and Content-Range while the If-Range
 *       validator, if any, still names the file; else (or for a range of another form) 200 with the
 *       whole file. With "?cut=n" (for tests) it answers 200 with only the first n bytes, a zip
 *       broken off in the middle.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LayoutServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "layout");
	private static final String JSON = "application/json; charset=UTF-8";
	private static final Pattern ZIP_PATH = Pattern.compile("/layout/([0-9]+(?:\\.[0-9]+)?)/layout\\.zip");
	private static final Pattern RANGE = Pattern.compile("bytes=([0-9]+)-");
	private static final Pattern CUT = Pattern.compile("cut=([0-9]+)");

	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher zipPath = ZIP_PATH.matcher(path);
		if (path.equals("/layout/restoration") || path.equals("/layout/update")) {
			Map<String, String> form = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
			log.add("POST " + path + " " + form);
			if (path.equals("/layout/restoration")) {
				StubServer.send(exchange, 200, JSON, "{\"restore-layout\": " + restore(form) + "}");
			} else {
				update(exchange, form);
			}
		} else if (zipPath.matches() && new File(DIR, zipPath.group(1) + "/layout.json").isFile()) {
			sendZip(exchange, new File(DIR, zipPath.group(1)));
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found: " + path);
		}
	}

	/** What the server received and answered, one line each ("POST /layout/update {...}", "GET ... 206 ..."). */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	private static boolean restore(Map<String, String> form) throws IOException {
		for (String line : Files.readAllLines(new File(DIR, "restore.txt").toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0
					&& line.substring(eq + 1).trim().equals(form.get(line.substring(0, eq).trim()))) {
				return true;
			}
		}
		return false;
	}

	/** Offers the newest version of the data folder (the folders holding a layout.json) above v. */
	private void update(HttpExchange exchange, Map<String, String> form) throws IOException {
		BigDecimal current = new BigDecimal(form.get("v").trim());
		BigDecimal newest = null;
		File[] folders = DIR.listFiles(folder -> new File(folder, "layout.json").isFile());
		for (File folder : folders == null ? new File[0] : folders) {
			BigDecimal version = new BigDecimal(folder.getName());
			if (version.compareTo(current) > 0 && (newest == null || version.compareTo(newest) > 0)) {
				newest = version;
			}
		}
		if (newest == null) {
			StubServer.send(exchange, 200, JSON, "{\"update\": false}");
		} else {
			String url = StubServer.base(exchange) + "/layout/" + newest.toPlainString() + "/layout.zip";
			StubServer.send(exchange, 200, JSON,
					"{\"update\": true, \"url\": \"" + url + "\", \"version\": " + newest.toPlainString() + "}");
		}
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else {
				files.add(child);
			}
		}
	}

	/**
	 * The folder zipped: layout.json first, then the other files in name order, each under its path
	 * in the folder and with its own time, so that the same files give the same zip.
	 */
	private static byte[] zip(File folder, List<File> files) throws IOException {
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

	private void sendZip(HttpExchange exchange, File folder) throws IOException {
		List<File> files = new ArrayList<>();
		collect(folder, files);
		byte[] zip = zip(folder, files);
		long modified = 0;
		for (File file : files) {
			modified = Math.max(modified, file.lastModified());
		}
		// Validators of the file, as web servers make them: from its time and its length.
		String etag = "\"" + Long.toHexString(modified) + "-" + Integer.toHexString(zip.length) + "\"";
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String lastModified = format.format(new Date(modified));

		Headers request = exchange.getRequestHeaders();
		Headers response = exchange.getResponseHeaders();
		response.set("ETag", etag);
		response.set("Last-Modified", lastModified);
		response.set("Accept-Ranges", "bytes");
		String path = exchange.getRequestURI().getPath();
		Matcher range = RANGE.matcher(String.valueOf(request.getFirst("Range")));
		String ifRange = request.getFirst("If-Range");
		if (range.matches() && Long.parseLong(range.group(1)) < zip.length
				&& (ifRange == null || ifRange.equals(etag) || ifRange.equals(lastModified))) {
			int start = Integer.parseInt(range.group(1));
			response.set("Content-Range", "bytes " + start + "-" + (zip.length - 1) + "/" + zip.length);
			log.add("GET " + path + " 206 bytes " + start + "-" + (zip.length - 1) + "/" + zip.length);
			StubServer.send(exchange, 206, "application/zip", Arrays.copyOfRange(zip, start, zip.length));
		} else {
			Matcher cut = CUT.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
			byte[] data = cut.matches() ? Arrays.copyOf(zip, Math.min(zip.length, Integer.parseInt(cut.group(1)))) : zip;
			log.add("GET " + path + " 200 " + data.length);
			StubServer.send(exchange, 200, "application/zip", data);
		}
	}
}
