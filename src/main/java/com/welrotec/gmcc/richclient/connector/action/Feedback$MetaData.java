package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

public class Feedback$MetaData {

    @SerializedName("eventDate")
    private String eventDate;

    private Feedback$MetaData(Feedback feedback) {}

    /**
     * Neither argument is stored. This only delegates to the private constructor, and eventDate
     * starts null.
     */
    Feedback$MetaData(Feedback feedback, byte marker) {
        this(feedback);
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }
}
