/*
 * Receives a pushed HTML offer together with a Context to act on it.
 */
package com.welrotec.gmcc.richclient.controller.push;

import android.content.Context;

public interface GMCCPushCallback
{

  public abstract void onReceivePushedOffer(Context context, PushedHtmlOffer pushedhtmloffer);
}
