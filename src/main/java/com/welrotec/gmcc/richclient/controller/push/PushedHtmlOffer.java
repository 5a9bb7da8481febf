/*
 * Pairs an HtmlOffer with its push campaign id and arrival channel, all set once in the
 * constructor and exposed only through getters.
 */
package com.welrotec.gmcc.richclient.controller.push;

import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;

public class PushedHtmlOffer
{
  /**
   * Intents carry the channel as its ordinal (GCM 0, SMS 1), so reordering the constants changes
   * those values.
   */
  public static enum PushChannel
  {
    GCM, SMS;
  }

  private HtmlOffer offer;
  private String pushCampaignId;
  private PushChannel pushChannel;

  public PushedHtmlOffer(HtmlOffer offer, String pushCampaignId, PushChannel pushChannel)
  {
    this.offer = offer;
    this.pushCampaignId = pushCampaignId;
    this.pushChannel = pushChannel;
  }
  
  public HtmlOffer getOffer()
  {
    return offer;
  }
  
  public String getPushCampaignId()
  {
    return pushCampaignId;
  }
  
  public PushChannel getPushChannel()
  {
    return pushChannel;
  }
}
