package com.welrotec.gmcctemplate.controller;

/**
 * A GMCC command, run by TemplateController: execute() does the work off the UI thread, then
 * completed() reports it on the main thread.
 */
public abstract class GmccCmd {

    /**
     * Does the command's work (network, database). Runs on the controller's worker thread.
     */
    protected abstract void execute();

    /**
     * Reports the outcome, e.g. to the command's callback. Runs on the main thread after execute.
     */
    protected abstract void completed();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
