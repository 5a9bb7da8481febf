/*
 * Keeps one process-wide controller. Each initialize call configures the public connector. The
 * first call also registers HTTP-response listeners and service-provider objects on the internal
 * connector, then starts GMCCReceiverService with the INITIALIZED action. The static callbacks are
 * shared by all calls. The keep-alive callback starts that same service with the KEEP_ALIVE action
 * whenever the internal connector reports response code 461. The initialized flag is set last, so
 * later calls skip the whole registration block.
 */
package com.welrotec.gmcc.richclient.controller;

import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.internal.authentication.AuthenticationNotifier;
import com.welrotec.gmcc.richclient.internal.notify.RegistrationBroadcaster;
import com.welrotec.gmcc.richclient.internal.notify.RetryScheduler;

public final class GMCCController
{
  private static GMCCController instance;
  private static GMCCConnectorInternal.ConditionListenerCallback keepAliveCallback;
  private static GMCCConnectorInternal.ConditionListenerCallback forbiddenCallback;

  static {
    instance = new GMCCController();

    forbiddenCallback = new GMCCConnectorInternal.ConditionListenerCallback()
    {
      public final void onConditionMet()
      {
      }
    };

    keepAliveCallback = new GMCCConnectorInternal.ConditionListenerCallback()
    {
      public final void onConditionMet()
      {
        Intent intent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
        intent.setAction("com.welrotec.gmcc.richclient.KEEP_ALIVE");
        AndroidContextResolver.getContext().startService(intent);
      }
    };
  }

  private boolean initialized = false;

  private GMCCController()
  {
  }

  public static final GMCCController getInstance()
  {
    return instance;
  }

  public final void initialize(Context context)
  {
    // Runs before the flag check, so every call passes the new context to the public connector,
    // even after setup is done.
    GMCCConnector.getInstance().configureGMCCConnector(context);
    if (!this.initialized)
    {
      GMCCConnectorInternal connector = GMCCConnectorInternal.getInstance();

      connector.addHttpCodeResponseListener(403, forbiddenCallback);
      // Code 461 gets the keep-alive listener only when the seeding state is neither non-seeding
      // nor not-initialized. In those two states the KEEP_ALIVE path is never triggered from here.
      if ((GMCCConnector.getInstance().getSeedingState() != GMCCConnector.SEEDING_STATE_NON_SEEDING) && (GMCCConnector.getInstance().getSeedingState() != GMCCConnector.SEEDING_STATE_NOT_INITIALIZED))
      {
        connector.addHttpCodeResponseListener(461, keepAliveCallback);
      }
      connector.setRegistrationLoggingSpi(new RegistrationBroadcaster());
      connector.setFeedbackQueueSpi(new RetryScheduler());

      connector.setAuthenticationEventListener(new AuthenticationNotifier());
      Intent intent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
      intent.setAction("com.welrotec.gmcc.richclient.INITIALIZED");
      AndroidContextResolver.getContext().startService(intent);
      this.initialized = true;
      return;
    }

  }
}
