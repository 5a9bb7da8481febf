/*
 * Stand-in for com.google.android.gms.analytics.StandardExceptionParser of Google Play services
 * Analytics v4 (no registry serves it): describes a throwable in one short line, from its root cause
 * and the first stack frame in the app's own packages.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<>();

    /**
     * @param additionalPackages packages besides the app's own whose frames are preferred; may be
     *                           null.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getApplicationContext().getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    /**
     * E.g. "IllegalStateException (@LayoutAPI:check:42) {main}".
     */
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = getBestStackTraceElement(cause);
        if (frame != null) {
            String className = frame.getClassName();
            description.append(String.format(" (@%s:%s:%s)",
                    className.substring(className.lastIndexOf('.') + 1), frame.getMethodName(),
                    frame.getLineNumber()));
        }
        if (threadName != null) {
            description.append(String.format(" {%s}", threadName));
        }
        return description.toString();
    }

    private StackTraceElement getBestStackTraceElement(Throwable t) {
        StackTraceElement[] elements = t.getStackTrace();
        if (elements.length == 0) {
            return null;
        }
        for (StackTraceElement element : elements) {
            for (String packageName : packages) {
                if (element.getClassName().startsWith(packageName)) {
                    return element;
                }
            }
        }
        return elements[0];
    }
}
