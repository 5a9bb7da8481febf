/*
 * Wraps one Google Analytics tracker, built from the app_tracker XML configuration, behind a
 * lazily created process-wide instance. Callers get it through getInstance and then send
 * button-press events or exception reports, each assembled with a hit builder and handed to the
 * same tracker.
 */
package br.com.galrodex.timwidget.timmusic.google.analytics;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public final class GAManager {

    private static final String TAG = GAManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards, so later calls ignore the
     * context they pass.
     */
    private static GAManager instance;

    private final Tracker tracker;
    private final Context context;

    public static synchronized GAManager getInstance(Context context) {
        if (instance == null) instance = new GAManager(context);
        return instance;
    }

    private GAManager(Context context) {
        // Both the tracker and the stored context use the application context, so the long-lived
        // instance does not keep the first caller's Activity or View context alive.
        tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(R.xml.app_tracker);
        this.context = context.getApplicationContext();

        Log.i(TAG, GAManager.class.getSimpleName() + " inicializado");
    }

    public synchronized Tracker getTracker() {
        return tracker;
    }

    public synchronized void sendEvent(String action, String eventPrefix, String eventName) {
        // The category is always the BUTTON_PRESS constant's text. The label joins prefix and name
        // with no separator: prefix "ofertas_" and name "Promo" give "ofertas_Promo", and a null
        // prefix gives just "Promo".
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(Event.BUTTON_PRESS.toString(), action);
        if (eventPrefix != null) {
            eventBuilder.setLabel(eventPrefix + eventName);
        }
        else {
            eventBuilder.setLabel(eventName);
        }
        tracker.send(eventBuilder.build());
    }

    /**
     * @param throwable Exception to report.
     * @param description Optional custom description to append to the report
     * @param fatal Whether the exception is fatal.
     */
    public void sendExceptionReport(Throwable throwable, @Nullable String description, boolean fatal) {
        StandardExceptionParser exceptionParser = new StandardExceptionParser(context, null);
        HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();
        String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), throwable);
        // The parser's description of the throwable on the current thread comes first, and a
        // custom description, when given, is appended after " : ".
        exceptionBuilder.setDescription(description != null ? exceptionDescription + " : " + description : exceptionDescription);
        exceptionBuilder.setFatal(fatal);
        tracker.send(exceptionBuilder.build());
    }

}
