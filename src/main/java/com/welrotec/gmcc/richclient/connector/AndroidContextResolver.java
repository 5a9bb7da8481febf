/*
 * Process-wide static holder for the Android Context, filled by
 * GMCCConnector.configureGMCCConnector; getContext returns null until setContext has run.
 */
package com.welrotec.gmcc.richclient.connector;

import android.content.Context;

public final class AndroidContextResolver {

  /**
   * Volatile, so a context set on one thread is visible to readers on other threads.
   */
  static private volatile Context androidContext = null;

  private AndroidContextResolver() {
    //intentionally blank
  }

  public static Context getContext() {
    return androidContext;
  }

  public static void setContext(Context context) {
    androidContext = context;
  }
}
