/*
 * Extends the image batch download so it first waits for the feed download tasks, then builds its
 * links from the icon URIs in DownloadFeedTask's shared results and downloads those. Failures
 * surface through Feed.displayErrorMessage, either on a null result or on cancellation, which the
 * task triggers itself when no feed results exist.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import br.com.galrodex.timwidget.timmusic.ui.Feed;

public final class FeedDownloadImageTask extends DownloadImageTask {

	/**
	 * Tarefas que têm precedência sobre esta.
	 */
	private DownloadFeedTask[] upperTasks;
	
	private View fragmentView;
	
	public FeedDownloadImageTask(DownloadFeedTask[] upperTasks, TaskResult taskResult, View fragmentView) {
		super(taskResult);
		this.upperTasks = upperTasks;
		this.fragmentView = fragmentView;
	}

	@Override
	protected Bitmap[] doInBackground(String[]... params) {
		// Polls every 2 seconds until all feed tasks are FINISHED. This blocks only this
		// background thread, and cancelling the task ends the wait.
		waitForUpperTasks();
		
		String[] links = null;
		// The static results are read only after the wait, so icon i matches feed item i. With no
		// results the task cancels itself and passes null links, making the base return null.
		if (DownloadFeedTask.getResults() != null) {
			links = new String[DownloadFeedTask.getResults().size()];
			for (int i = 0; i < links.length; i++) {
				links[i] = DownloadFeedTask.getResults().get(i).getIcon().getUri();
			}
		} else {
			cancel(false);
		}
		
		return super.doInBackground(links);
	}
	
	private void waitForUpperTasks() {
		while (!isCancelled() && isThereAnyUpperTaskRunning()) {
			try {
				// An interrupt is printed and ignored, so the loop keeps polling until the feed
				// tasks finish or the task is cancelled.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean isThereAnyUpperTaskRunning() {
		boolean running = false;
		for (DownloadFeedTask task : upperTasks) { 
			if (isSourceTaskRunning(task)) {
				running = true;
				break;
			}
		}
		return running;
	}
	
	private boolean isSourceTaskRunning(DownloadFeedTask task) {
		return !task.getStatus().equals(AsyncTask.Status.FINISHED);
	}
	
	@Override
	protected void onPostExecute(Bitmap[] result) {
		// Without this check a null result would reach the base class, which would silently skip
		// it; here it shows the error instead.
		if (result != null) {
			super.onPostExecute(result);
		} else {
			Feed.displayErrorMessage(fragmentView);			
		}
	}
	
	@Override
	protected void onCancelled() {
		Feed.displayErrorMessage(fragmentView);
		super.onCancelled();
	}
	
}
