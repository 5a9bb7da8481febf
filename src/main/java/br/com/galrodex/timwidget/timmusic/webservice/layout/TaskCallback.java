/*
 * Receives a task's boolean outcome, or notice that it was cancelled.
 */
package br.com.galrodex.timwidget.timmusic.webservice.layout;

interface TaskCallback {
    void onTaskComplete(boolean restoreLayout);
    void onTaskCancelled();
}
