/*
 * Streams a YouTube API JSON response and builds one Video from the first element of its "items"
 * array. parse opens the reader, readStream finds "items", readItems takes that element's
 * "snippet", and readValues reads the title, the video id and the medium thumbnail. The reader
 * lives in a field that all these methods share, so closeReader is meant to be called after parse.
 */
package br.com.galrodex.timwidget.timmusic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.galrodex.timwidget.timmusic.model.Video;
import br.com.galrodex.timwidget.timmusic.network.Downloader;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Classe para interpretação de arquivos Json de modo a realizar a leitura de
 * seus elementos para a geração do objeto de vídeo do youtube.
 */
public final class JsonParser {

	/**
	 * Only the thumbnail under this key is downloaded; other sizes are skipped.
	 */
	private static final String THUMBNAIL_INNER_ELEMENT = "medium";
	private static final String RESOURCE_ELEMENT = "resourceId";
	private static final String THUMBNAIL_ELEMENT = "thumbnails";
	private static final String THUMBNAIL_URL_ELEMENT = "url";
	private static final String ID_ELEMENT = "videoId";
	private static final String TITLE_ELEMENT = "title";
	private static final String SNIPPET_ELEMENT = "snippet";
	private static final String VIDEOS_ARRAY_ELEMENT = "items";
	private static final String CHARSET = "UTF-8";

	private JsonReader jsonReader;
	/**
	 * Holds the last key read, and is used only inside readValues.
	 */
	private String currentElement;

	public JsonParser() {
	}

	/**
	 * Processo principal de parse dos elementos baixados da url da api do
	 * youtube.
	 */
	public Video parse(InputStream is) {
		try {
			jsonReader = new JsonReader(new InputStreamReader(is, CHARSET));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// If the charset is refused, the stream is read with the platform default charset
			// instead.
			jsonReader = new JsonReader(new InputStreamReader(is));
		}
		return readStream();
	}

	private Video readStream() {
		Video video = null;
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals(VIDEOS_ARRAY_ELEMENT)) {
					// Returns as soon as the items are read, so any later top-level keys stay
					// unread.
					video = readItems();
					return video;
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached when there is no "items" key or reading fails.
		return null;
	}

	private Video readItems() throws IOException {
		Video video = null;
		// Only the first array element is read. An empty array makes beginObject throw an
		// IllegalStateException, which propagates to the caller.
		jsonReader.beginArray();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals(SNIPPET_ELEMENT)) {
				video = readValues();
				return video;
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		jsonReader.endArray();

		// Null here means the first item had no "snippet" key.
		return video;
	}

	private Video readValues() throws IOException {
		// Fields missing from the snippet stay unset in the returned Video.
		Video video = new Video();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			this.currentElement = jsonReader.nextName();
			if (this.currentElement.equals(TITLE_ELEMENT)) {
				video.setTitle(jsonReader.nextString());
			} else if (this.currentElement.equals(RESOURCE_ELEMENT)) {
				// "resourceId" is a nested object; only "videoId" is taken from it.
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					this.currentElement = jsonReader.nextName();
					if (this.currentElement.equals(ID_ELEMENT)) {
						video.setId(jsonReader.nextString());
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
			} else if (this.currentElement.equals(THUMBNAIL_ELEMENT)) {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					this.currentElement = jsonReader.nextName();
					if (this.currentElement.equals(THUMBNAIL_INNER_ELEMENT)) {
						jsonReader.beginObject();
						while (jsonReader.hasNext()) {
							this.currentElement = jsonReader.nextName();
							if (this.currentElement
									.equals(THUMBNAIL_URL_ELEMENT)) {
								// The image is fetched and decoded while parsing, so parse waits
								// for that download before reading on.
								Downloader downloader = new Downloader();
								downloader.download(jsonReader.nextString());
								Bitmap bitmap = BitmapFactory.decodeStream(downloader
										.getStream());
								video.setThumbnail(bitmap);
							} else {
								jsonReader.skipValue();
							}
						}
						jsonReader.endObject();
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return video;
	}

	/**
	 * Libera a memória alocada pelo objeto JsonReader. Deve ser chamado assim
	 * que o processo de parse dos dados for finalizado *
	 */
	public void closeReader() {
		try {
			// If parse was never called, the reader is null, and the resulting exception is caught
			// and printed.
			jsonReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
