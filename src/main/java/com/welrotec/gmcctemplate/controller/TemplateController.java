package com.welrotec.gmcctemplate.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the template's GMCC commands one after the other, in the order they are posted: execute()
 * on a worker thread, completed() on the main thread.
 */
public class TemplateController {
    private static final String TAG = TemplateController.class.getSimpleName();

    /**
     * One worker, created on the first post, so commands keep their order (e.g. click, viewed,
     * cancel feedback).
     */
    private static ExecutorService sWorker = null;
    private static Handler sMainHandler = null;

    private static synchronized ExecutorService getWorker() {
        if (sWorker == null) {
            sWorker = Executors.newSingleThreadExecutor();
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sWorker;
    }

    /**
     * Queues a command. A command that throws is logged and still gets its completed() call.
     *
     * @param cmd the command to run
     */
    public static void postCommand(final GmccCmd cmd) {
        getWorker().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cmd.execute();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Command " + cmd + " failed", e);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cmd.completed();
                    }
                });
            }
        });
    }
}
