/*
 * Holds the AuthenticationHandler that finishWithResult posts results to; hasHandler reports
 * whether configure has set one yet.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

final class HandlerHolder
{
  private AuthenticationHandler handler = null;

  final void setHandler( AuthenticationHandler handler )
  {
    this.handler = handler;
  }

  final boolean hasHandler()
  {
    return this.handler != null;
  }

  final AuthenticationHandler getHandler()
  {
    return this.handler;
  }
}
