/*
 * Downloads one feed in the background and appends its notifications to a list shared by all
 * instances, which other tasks read through getResults.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.os.AsyncTask;

import br.com.galrodex.timwidget.timmusic.model.Notification;
import br.com.galrodex.timwidget.timmusic.util.FeedDownloadHandler;
import br.com.galrodex.timwidget.timmusic.util.FeedReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadFeedTask extends AsyncTask<String, Void, List<Notification>> {

	/**
	 * Null until the first non-null result arrives; a copy-on-write list lets background readers
	 * iterate while the UI thread appends.
	 */
	private static CopyOnWriteArrayList<Notification> results;

	private FeedReader feedReader;
	
	public DownloadFeedTask(FeedReader feedReader) {
		this.feedReader = feedReader;
		// Each new task empties the shared list, discarding results gathered by earlier tasks.
		clearResults();
	}

	private static void clearResults() {
		if (results != null) {
			results.clear();
		}
	}

	@Override
	protected List<Notification> doInBackground(String... params) {
		return new FeedDownloadHandler().download(params[0], feedReader);
	}

	@Override
	protected void onPostExecute(List<Notification> notifications) {
		if (notifications != null && results != null) {
			results.addAll(notifications);
		} else if (notifications != null) {
			results = new CopyOnWriteArrayList<Notification>();
			results.addAll(notifications);
		}
	}

	public static List<Notification> getResults() {
		return results;
	}

}
