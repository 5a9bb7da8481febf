package com.welrotec.smsnotification;

import android.os.Bundle;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The PushedOffer instance carries information about SMS push
 */
public class PushedOffer {
    private String offerId;
    private String campaignId;


    /**
     * @param offerId Offer ID
     * @param campaignId Campaign ID
     */
    public PushedOffer(String offerId, String campaignId) {
        this.offerId = offerId;
        this.campaignId = campaignId;
    }



    /**
     * A null bundle throws SmsPushException before parsing starts.
     */
    public PushedOffer(Bundle msg) throws SmsPushException {
        if(msg == null) throw new SmsPushException(
                new StringBuilder().append(decodeText(keyBytes[13]-1,keyBytes[13]-1,keyBytes[13]-1)).toString().intern());

        PushFields fields = parseBundle(msg);

        offerId = fields.getOfferId();
        campaignId = fields.getCampaignId();



    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getOfferId() {
        return offerId;
    }

    /**
     * Joins the user data of every PDU in arrival order, so fields split across a multi-part SMS
     * are parsed as one body. Any failure, including a missing PDU array, is rethrown as
     * SmsPushException with the original as cause.
     */
    private PushFields parseBundle(Bundle msg) throws SmsPushException {
        try{
        Object[] pdus = (Object[])msg.get(decodeText(keyBytes[13],seed & 0x36, keyBytes[18]).intern());

        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();

        for(SmsMessage msgX: messages){
            body.write(msgX.getUserData());
        }

        return parseSegments(body.toByteArray());
        }catch (Exception e){
            throw new SmsPushException(e.getMessage(),e);
        }
    }

    // Segments are encoded as tag byte, length byte, then the value bytes
    private static PushFields parseSegments(byte[] bytes) throws UnsupportedEncodingException {
        PushFields res = new PushFields();
        byte[] segments = bytes;

        // Each pass consumes one segment. For example, 01 03 41 42 43 stores three value bytes
        // under tag 1, and the next pass starts after them. The length byte is read unsigned, 0 to
        // 255.
        while(segments.length!=0){
            byte tag = segments[0];
            int len = segments[1] & 0xff;
            byte[] data = Arrays.copyOfRange(segments, 2, 2+len);
            res.put(tag, new String(data,decodeText(keyBytes[13]-1,keyBytes[21],keyBytes[6]).intern()));
            segments = Arrays.copyOfRange(segments, 2+len, segments.length);
        }

        // Rejects the body when the collected tags do not pass PushFields.isValid.
        if(!res.isValid()) throw new IllegalStateException();

        return res;
    }

    private static final byte keyBytes[] = {
            51, -114, -31, -60, 14, -15, 4, 3, 16, 27, -9, -23, 15, 1, -8, 9, 71, -82, 7, 81,
            -78, 17, -15, 1, 16, 71, -64, -17, 9, 12, -6, 9};


    private static int seed = 0x5b;

    /**
     * Result length is 22 - radix. The first byte comes from size, and each later byte subtracts
     * keyBytes entries starting at index 11 - shift.
     */
    private static String decodeText(int size, int radix, int shift){
        int i = 11 - shift;
        byte[] key = keyBytes;
        byte[] res = new byte[22-radix];
        int seed = size*27 + 85;
        int last = res.length-1;

        for(int o=0;;o++){
            res[o] = (byte)seed;
            if(o==last) break;
            seed = seed - key[i] + 2;
            i++;

        }

        return new String(res,0);
    }

}
