/*
 * Stand-in for the two news feeds: news.example (general news, read by TimInfoXmlParser) and
 * sports.example (sports news, read by EsporteInterativoXmlParser). Their data sit in
 * data/feeds/news/ and data/feeds/sports/: articles.csv (id;data;hora;categorias;titulo;imagem,
 * date yyyy-MM-dd, time HH:mm:ss) and images/.
 *   GET /feed.xml  <timwap> with one <noticia> per article, newest first. Sports entries hold
 *       id, titulo, categorias, data, hora, link_web, imagem_origem; general entries hold id, title,
 *       category, date, hour, link_web, imagem_origem (link_web, /noticias/<id>.html, is the page
 *       that the app opens in the browser);
 *   GET /imagens/<file>  an article's image.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FeedServer implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "feeds");
	/** Element names of an entry, in the order of the CSV columns (id, date, time, category, title). */
	private static final String[] SPORTS_TAGS = {"id", "data", "hora", "categorias", "titulo"};
	private static final String[] NEWS_TAGS = {"id", "date", "hour", "category", "title"};

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String feed = exchange.getRequestHeaders().getFirst("Host").startsWith("sports.") ? "sports" : "news";
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/feed.xml")) {
			StubServer.send(exchange, 200, "text/xml; charset=UTF-8", xml(exchange, feed));
		} else if (path.startsWith("/imagens/")) {
			StubServer.sendFile(exchange, new File(DIR, feed + "/images"), path.substring("/imagens/".length()), "image/png");
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found: " + path);
		}
	}

	private static String xml(HttpExchange exchange, String feed) throws IOException {
		String[] tags = feed.equals("sports") ? SPORTS_TAGS : NEWS_TAGS;
		String base = StubServer.base(exchange);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timwap>\n");
		for (String[] article : articles(feed)) {
			xml.append("  <noticia>\n");
			for (int i = 0; i < tags.length; i++) {
				xml.append("    <").append(tags[i]).append('>').append(StubServer.escape(article[i]))
						.append("</").append(tags[i]).append(">\n");
			}
			xml.append("    <link_web>").append(base).append("/noticias/").append(StubServer.escape(article[0]))
					.append(".html</link_web>\n");
			xml.append("    <imagem_origem>").append(base).append("/imagens/").append(StubServer.escape(article[5]))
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
}
