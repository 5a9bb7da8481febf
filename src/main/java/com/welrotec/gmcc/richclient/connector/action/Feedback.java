/*
 * Holds one feedback record that Gson maps to JSON with keys campaignId, feedback, meta and
 * offerId. Both constructors attach a MetaData, so a Feedback built in code always has a meta
 * object whose event date can be filled in later.
 */
package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

public class Feedback
{
  public static final String ATTRIBUTE_DETAILS = "details";

  @SerializedName("campaignId")
  private String campaignId;

  /**
   * Serialized under the key "feedback", not "feedbackType".
   */
  @SerializedName("feedback")
  private String feedbackType;

  @SerializedName("meta")
  private MetaData metaData;

  @SerializedName("offerId")
  private String offerId;

  public Feedback()
  {
    this.metaData = new MetaData(this);
  }

  public Feedback(String offerId, String campaignId, String feedbackType)
  {
    this.offerId = offerId;
    this.campaignId = campaignId;
    this.feedbackType = feedbackType;
    this.metaData = new MetaData(this);
  }

  public String getCampaignId()
  {
    return this.campaignId;
  }

  public String getFeedbackType()
  {
    return this.feedbackType;
  }

  public MetaData getMetaData()
  {
    return this.metaData;
  }

  public String getOfferId()
  {
    return this.offerId;
  }

  public static class MetaData {

    /**
     * Stays null until setEventDate is called, and is stored exactly as given, with no format
     * check.
     */
    @SerializedName("eventDate")
    private String eventDate;

    /**
     * Private, so code outside Feedback cannot create a MetaData, and the Feedback argument is not
     * stored.
     */
    private MetaData(Feedback feedback) {}

    public String getEventDate() {
      return eventDate;
    }

    public void setEventDate(String eventDate) {
      this.eventDate = eventDate;
    }
  }
}
