package br.com.galrodex.timwidget.timmusic.util;

import br.com.galrodex.timwidget.timmusic.model.Article;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Interface de leitura de dados provenientes de fontes XML.
 */
public interface FeedReader {
	
	/**
	 * Shared by both feeds: the document root must be ROOT_TAG, and each entry is a FEED_TAG
	 * element directly under it.
	 */
	String ROOT_TAG = "timwap";
    String FEED_TAG = "noticia";
	
	/**
	 * Obtém a fonte XML e retorna uma lista de dados.
	 * @param data Fonte da leitura.
	 * @return A lista de dados.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
	List<Article> readFeed(InputStream data)
			throws XmlPullParserException, IOException;
	

	/**
	 * Lê um dado da fonte, recorrendo à tag atual.
	 * @param currentTag Tag atual.
	 * @return Um dado lido da fonte.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
	Article readEntry(String currentTag)
			throws XmlPullParserException, IOException;

}
