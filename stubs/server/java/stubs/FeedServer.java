/*
 * Stand-in for the two news feeds: news.example (general news, read by TimInfoXmlParser) and
 * sports.example (sports news, read by EsporteInterativoXmlParser). Their data sit in
 * data/feeds/news/ and data/feeds/sports/: articles.csv (id;data;hora;categorias;titulo;imagem,
 * date yyyy-MM-dd, time HH:mm:ss) and images/.
 *   GET /feed.xml  <timwap> with one <noticia> per article, newest first. Sports entries hold
 *       id, titulo, categorias, data, hora, link_web, imagem_origem; general entries hold id, title,
 *       category, date, hour, link_web, imagem_origem;
 *   GET /imagens/<file>  an article's image;
 *   GET /noticias/<id>.html  the article's page (its link_web).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class FeedServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "feeds");
	/** Element names of an entry, in the order of the CSV columns (id, date, time, category, title). */
	private static final String[] SPORTS_TAGS = {"id", "data", "hora", "categorias", "titulo"};
	private static final String[] NEWS_TAGS = {"id", "date", "hour", "category", "title"};

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
		String feed = host.startsWith("sports.") ? "sports" : host.startsWith("news.") ? "news" : null;
		String path = exchange.getRequestURI().getPath();
		if (feed == null) {
			StubServer.send(exchange, 404, "text/plain", "no feed at " + host);
		} else if (!"GET".equals(exchange.getRequestMethod())) {
			StubServer.send(exchange, 405, "text/plain", "GET only");
		} else if (path.equals("/feed.xml")) {
			StubServer.send(exchange, 200, "text/xml; charset=UTF-8", xml(exchange, feed));
		} else if (path.startsWith("/imagens/")) {
			AdServer.sendFile(exchange, new File(DIR, feed + "/images"), path.substring("/imagens/".length()), "image/png");
		} else if (path.startsWith("/noticias/") && path.endsWith(".html")) {
			String id = path.substring("/noticias/".length(), path.length() - ".html".length());
			String[] article = null;
			for (String[] row : articles(feed)) {
				if (row[0].equals(id)) {
					article = row;
				}
			}
			if (article == null) {
				StubServer.send(exchange, 404, "text/plain", "no article " + id);
			} else {
				String title = AdServer.escape(article[4]);
				StubServer.send(exchange, 200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset='UTF-8'>"
						+ "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + AdServer.escape(article[3])
						+ " · " + article[1] + " " + article[2] + "</p><img src='" + base(exchange) + "/imagens/" + article[5]
						+ "' alt=''></body></html>\n");
			}
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found: " + path);
		}
	}

	private static String xml(HttpExchange exchange, String feed) throws IOException {
		String[] tags = feed.equals("sports") ? SPORTS_TAGS : NEWS_TAGS;
		String base = base(exchange);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timwap>\n");
		for (String[] article : articles(feed)) {
			xml.append("  <noticia>\n");
			for (int i = 0; i < tags.length; i++) {
				xml.append("    <").append(tags[i]).append('>').append(AdServer.escape(article[i]))
						.append("</").append(tags[i]).append(">\n");
			}
			xml.append("    <link_web>").append(base).append("/noticias/").append(AdServer.escape(article[0]))
					.append(".html</link_web>\n");
			xml.append("    <imagem_origem>").append(base).append("/imagens/").append(AdServer.escape(article[5]))
					.append("</imagem_origem>\n");
			xml.append("  </noticia>\n");
		}
		return xml.append("</timwap>\n").toString();
	}

	/** The rows of the feed's articles.csv, newest first. */
	private static List<String[]> articles(String feed) throws IOException {
		List<String> lines = Files.readAllLines(new File(DIR, feed + "/articles.csv").toPath(), StandardCharsets.UTF_8);
		List<String[]> articles = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] columns = line.split(";", -1);
			if (columns.length == 6) {
				articles.add(columns);
			}
		}
		// Dates and times are zero-padded, so their text sorts as they do.
		Collections.sort(articles, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return (b[1] + " " + b[2]).compareTo(a[1] + " " + a[2]);
			}
		});
		return articles;
	}

	private static String base(HttpExchange exchange) {
		return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
	}
}
