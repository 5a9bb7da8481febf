/*
 * Fetches a YouTube JSON document from the URL in the first parameter and parses it into one Video
 * off the UI thread. It then passes that Video to the TaskResult callback, wrapped in a
 * one-element array.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.os.AsyncTask;

import br.com.galrodex.timwidget.timmusic.model.Video;
import br.com.galrodex.timwidget.timmusic.network.Downloader;
import br.com.galrodex.timwidget.timmusic.util.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Tarefa assíncrona responsável por obter um vídeo a partir do JSON do
 * YouTube.
 * 
 */
public final class ParseYoutubeJsonTask extends AsyncTask<String, Void, Video> {

	private TaskResult taskResult;

	public ParseYoutubeJsonTask(TaskResult taskResult) {
		this.taskResult = taskResult;
	}

	@Override
	protected Video doInBackground(String... params) {
		Downloader downloader = new Downloader();
		JsonParser parser = new JsonParser();
		Video youtubeVideo = null;

		// A malformed URL or I/O error is printed and leaves the video null; the finally block
		// closes the parser's reader and the stream either way.
		try {
			downloader.download(params[0]);
			youtubeVideo = parser.parse(downloader.getStream());
		} catch (MalformedURLException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			parser.closeReader();
			downloader.closeStream();
		}

		return youtubeVideo;
	}

	@Override
	protected void onPostExecute(Video result) {
		super.onPostExecute(result);

		// A null video from a failed download or parse never reaches the callback, so the caller
		// gets no failure signal.
		if (result != null) {
			taskResult.onResultReceived(new Video[] { result });
		}
	}

}
