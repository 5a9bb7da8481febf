package com.welrotec.smsnotification;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of an SMS push, read from its tag-length-value segments: each value is kept under its
 * tag byte. An offer push carries the offer id under tag 0x01 and the campaign id under tag 0x02;
 * other tags are kept but not read.
 */
public class PushFields {
    private static final byte TAG_OFFER_ID = 0x01;
    private static final byte TAG_CAMPAIGN_ID = 0x02;

    private final Map<Byte, String> values = new HashMap<Byte, String>();

    /**
     * A tag seen twice keeps its last value.
     */
    void put(byte tag, String value) {
        values.put(tag, value);
    }

    String getOfferId() {
        return values.get(TAG_OFFER_ID);
    }

    String getCampaignId() {
        return values.get(TAG_CAMPAIGN_ID);
    }

    /**
     * @return true when both ids are present and not empty
     */
    boolean isValid() {
        return getOfferId() != null && !getOfferId().isEmpty()
                && getCampaignId() != null && !getCampaignId().isEmpty();
    }
}
