package br.com.galrodex.timwidget.timmusic.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Leitor de dados provenientes de fontes XML.
 */
public abstract class XmlParser {
	
    /**
     * The most entries one readFeed call returns.
     */
    protected static final int ENTRY_LIMIT = 5;
    /**
     * A null namespace makes require() match any namespace. This fits namespace processing being
     * off.
     */
    protected static final String NS = null;
    
    /**
     * tagName and pullParser are per-instance state, so one instance must not read two feeds at
     * the same time.
     */
    protected String tagName;
    
    protected XmlPullParser pullParser = Xml.newPullParser();

    protected XmlParser() {}

	/**
	 * Configura a fonte de dados para preparar o processador XML.
	 * @param inputStream Conteúdo XML a ser lido.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
	protected final void setInputStream(InputStream inputStream)
            throws XmlPullParserException, IOException
    {
        // Features must be set before setInput, because they cannot change once parsing has
        // started.
        pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // With a null encoding, the parser detects the encoding from the document.
        pullParser.setInput(inputStream, null);
        // Leaves the parser on the root start tag, where readFeed's require() expects it.
        pullParser.nextTag();
    }
	
	/**
	 * Ignora o elemento atual, incluindo seus elementos internos.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
    protected final void skip()
            throws XmlPullParserException, IOException
    {
		// Must start on a start tag. Depth 1 counts that tag, and depth 0 means its matching end
		// tag has been consumed.
		if (isNotTagStart()) {
		    throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
		    switch (pullParser.next()) {
		    case XmlPullParser.END_TAG:
		        depth--;
		        break;
		    case XmlPullParser.START_TAG:
		        depth++;
		        break;
		    }
		}
	}
    
    /**
	 * Informa se o elemento de dados atual não se trata de uma tag de início.
	 * @return <code>true</code> se não for tag de início.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 */
    protected final boolean isNotTagStart()
            throws XmlPullParserException
    {
        return pullParser.getEventType() != XmlPullParser.START_TAG;
	}
    
    /**
	 * Obtém o valor da tag atual.
	 * @param tag Tag a ser procurada.
	 * @return Valor presente na tag.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
    protected final String readTagValue(String tag)
            throws XmlPullParserException, IOException
    {
        pullParser.require(XmlPullParser.START_TAG, NS, tag);
        return readText();
	}
    
    /**
	 * Lê o valor presente no próximo elemento de dados.
	 * @return O valor textual do próximo elemento.
	 * @throws XmlPullParserException Ausência de atributo essencial.
	 * @throws IOException Erro de leitura.
	 */
	protected final String readText()
            throws IOException, XmlPullParserException
    {
        String result = "";
        // Either way the parser ends on the element's end tag. An empty element returns "".
        // nextTag throws if the text is followed by a child element.
        if (pullParser.next() == XmlPullParser.TEXT) {
            result = pullParser.getText();
            pullParser.nextTag();
        }
        return result;
    }

}
