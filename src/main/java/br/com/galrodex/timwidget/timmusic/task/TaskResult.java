/*
 * Callback for finished tasks; implementers cast elements to each task's result type.
 */
package br.com.galrodex.timwidget.timmusic.task;

public interface TaskResult {

	void onResultReceived(Object[] objects);
	
}
