/*
 * Downloads a batch of images off the UI thread and hands the decoded bitmaps to a TaskResult
 * callback on the UI thread. doInBackground fetches each link in turn through one Downloader and
 * decodes its stream, and onPostExecute delivers the array.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import br.com.galrodex.timwidget.timmusic.network.Downloader;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Faz o download, em segundo plano, de imagens.
 * 
 */
public class DownloadImageTask extends AsyncTask<String[], Void, Bitmap[]> {

	/**
	 * Utilizado para receber o resultado deste download.
	 */
	private TaskResult taskResult;
	
	public DownloadImageTask(TaskResult taskResult) {
		this.taskResult = taskResult;
	}
	
	@Override
	protected Bitmap[] doInBackground(String[]... params) {
		Bitmap[] result = null;

		String[] links = params[0];

		// A null link array gives a null result, which onPostExecute skips, so the callback never
		// fires.
		if (links != null) {
			result = new Bitmap[links.length];
		} else {
			return result;
		}

		Downloader downloader = new Downloader();
		
		// A failure leaves its slot null instead of ending the batch, so the array keeps one entry
		// per link in order; e.g. three links with the second failing give [bitmap, null, bitmap].
		for (int i = 0; i < result.length; i++) {
			try {
				downloader.download(links[i]);
				Bitmap bitmap = BitmapFactory.decodeStream(downloader.getStream());
				result[i] = bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after every link, success or failure, so the shared Downloader's stream is
				// closed before it is reused.
				downloader.closeStream();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Bitmap[] result) {
		super.onPostExecute(result);
		if (result != null) {
			taskResult.onResultReceived(result);
		}
	}
}
