/*
 * Parses the general interest news XML feed into at most five Article objects marked as general
 * news. It follows the same steps as the sports parser but uses English child tag names, apart
 * from the link and image tags. readFeed sets the inherited pull parser on the stream and hands
 * each entry tag under the root to readEntry. Both methods move the same shared parser and tagName
 * field, so readEntry relies on the parser sitting on an entry start tag.
 */
package br.com.galrodex.timwidget.timmusic.util;

import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.Article;
import br.com.galrodex.timwidget.timmusic.model.ArticleImage;
import br.com.galrodex.timwidget.timmusic.model.NewsGender;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Leitor de notícias de interesse geral.
 */
public final class TimInfoXmlParser extends XmlParser
    implements FeedReader
{
	
    private static final String CATEGORY_TAG = "category";
    private static final String TITLE_TAG = "title";
    private static final String DATE_TAG = "date";
    private static final String TIME_TAG = "hour";
    private static final String LINK_TAG = "link_web";
    private static final String IMAGE_TAG = "imagem_origem";
    
    private static final String CONVERTER_ERROR_MSG
    	= "The date or time format accquired from the webservice is not the expected one.";
    
	@Override
	public List<Article> readFeed(InputStream data)
            throws XmlPullParserException, IOException
    {
        setInputStream(data);
        List<Article> entries = new ArrayList<Article>();

        pullParser.require(XmlPullParser.START_TAG, NS, FeedReader.ROOT_TAG);
        // The event is consumed before the five-entry limit is checked, and the remaining entries
        // are then ignored.
        while (pullParser.next() != XmlPullParser.END_TAG &&
        		entries.size() < ENTRY_LIMIT) {
            if (isNotTagStart()) {
                continue;
            }
            tagName = pullParser.getName();
            // Starts by looking for the entry values tag
            if (tagName.equals(FeedReader.FEED_TAG)) {
                entries.add(readEntry(FeedReader.FEED_TAG));
            } else {
                // Skips the whole unrecognised element, together with anything nested in it.
                skip();
            }
        }  
        
        return entries;
    }
	
	@Override
	public Article readEntry(String currentTag)
            throws XmlPullParserException, IOException
    {
		Article article = new Article(NewsGender.GENERAL);
		String currentDate = null;
		// Kept apart until the entry ends because the converter needs both parts in a single
		// string.
		String currentTime = null;
        pullParser.require(XmlPullParser.START_TAG, NS, currentTag);
        while (pullParser.next() != XmlPullParser.END_TAG) {
            if (isNotTagStart()) {
                continue;
            }
            tagName = pullParser.getName();
            if (tagName.equals(TITLE_TAG)) {
                article.setMessage(readTagValue(TITLE_TAG));
            } else if (tagName.equals(CATEGORY_TAG)) {
                // Keeps only the text before the first comma, so "Esporte,Brasil" becomes
                // "Esporte".
                article.setCategory(readTagValue(CATEGORY_TAG).split(",") [0]);
            } else if (tagName.equals(DATE_TAG)) {
                currentDate = readTagValue(DATE_TAG);
            } else if (tagName.equals(TIME_TAG)) {
                currentTime = readTagValue(TIME_TAG);
            } else if (tagName.equals(LINK_TAG)) {
                article.setUrl(readTagValue(LINK_TAG));
            } else if (tagName.equals(IMAGE_TAG)) {
            	ArticleImage icon = new ArticleImage();
                icon.setUrl(readTagValue(IMAGE_TAG));
                article.setImage(icon);
            } else {
                skip();
            }
        }  
        
        try {
        	// If date or time is absent, a null part is joined in as the text "null", so parsing
        	// fails and no release time is set.
        	Date dateTime = XmlDateTimeConverter.convertToDate(currentDate, currentTime); 
        	article.setReleaseTime(dateTime);
        } catch (ParseException e) {
        	e.printStackTrace();
        	// The failure is only logged, so callers get an article whose release time was never
        	// set.
        	Log.w(XmlDateTimeConverter.class.getName(), CONVERTER_ERROR_MSG);
        }
        
        return article;
    }
	
}
