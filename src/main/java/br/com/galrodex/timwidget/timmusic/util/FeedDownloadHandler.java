package br.com.galrodex.timwidget.timmusic.util;

import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.Notification;
import br.com.galrodex.timwidget.timmusic.network.Downloader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Classe encarregada de baixar a lista de novidades a partir do serviço de RSS.
 */
public final class FeedDownloadHandler {
	private static final String XMLPARSER_ERROR_MSG = "Error during xml parsing";
	private static final String XMLPARSER_IO_ERROR_MSG = "IO Exception during xml parsing";

	/**
	 * Realiza um processo de download do feed e retorna a lista de notificações
	 * lidas do serviço.
	 */
	public List<Notification> download(String link, FeedReader feedReader) {
		List<Notification> notifications = null;
		Downloader downloader = new Downloader();
		try {
			downloader.download(link);
			if (downloader.getStream() != null) {
				try {
					notifications = feedReader.readFeed(downloader.getStream());
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					Log.w("xml-parsing", XMLPARSER_ERROR_MSG);
				} catch (IOException e) {
					e.printStackTrace();
					Log.w("xml-parsing", XMLPARSER_IO_ERROR_MSG);
				} finally {
					// The stream is closed whether parsing succeeds or fails, but only when one
					// was obtained.
					downloader.closeStream();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w("download", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("download", "Error during stream process");
		}
		return notifications;
	}

}
