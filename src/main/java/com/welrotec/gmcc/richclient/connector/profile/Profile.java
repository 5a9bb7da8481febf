package com.welrotec.gmcc.richclient.connector.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the parameters defining a user profile.
 */
public class Profile {

    /**
     * The constructors, getOptInStatus and getGender all derive their strings from this table
     * through decode, so editing any entry changes every one of those values.
     */
    private static final byte[] encodedTable = {46,13,-49,17,-1,-10,10,-13,5,0,-5,14,10,-13,5,3,-13,-9,12};

    /**
     * Not final: any assignment changes the opt-in text produced by later constructor calls.
     */
    private static int keyOffset = 6;

    @SerializedName("optin")
    private String optInText;

    @SerializedName("gender")
    private String gender;

    @SerializedName("age")
    private int age;

    /**
     * Default constructor
     */
    public Profile() {
    }

    /**
     * Constructor
     *
     * @param optIn True for users having opted-in. False otherwise.
     */
    public Profile(boolean optIn) {
        if (optIn) {
            this.optInText = decode(encodedTable[9], keyOffset, keyOffset - 4).intern();
        } else {
            this.optInText = decode(-encodedTable[4], encodedTable[9], encodedTable[9]).intern();
        }
    }

    /**
     * Constructor
     *
     * @param optIn True for users having opted-in. False otherwise.
     * @param gender The gender of the user.
     * @param age The age of the user.
     */
    public Profile(boolean optIn, String gender, int age) {
        if (optIn) {
            this.optInText = decode(encodedTable[9], keyOffset, keyOffset - 4).intern();
        } else {
            this.optInText = decode(-encodedTable[4], encodedTable[9], encodedTable[9]).intern();
        }
        this.gender = gender;
        this.age = age;
    }

    /**
     * Retrieves the opt-in status of the user.
     *
     * @return true for users having opted-in.
     */
    public boolean getOptInStatus() {
        // Built exactly like the opt-out branch of the constructors. Any other value, including
        // null from the default constructor, reads as opted in.
        String optOutString = decode(-encodedTable[4],encodedTable[9],encodedTable[9]).intern();
        return (!optOutString.equals(this.optInText));
    }

    /**
     * Retrieves the opt-in status of the user in String format.
     *
     * @return The String describing the opt-in status
     */
    public String getOptInStatusToString() {
        return this.optInText;
    }

    /**
     * Retrieves the gender of the user.
     *
     * @return The gender of the user, or null if it is not one of the accepted values.
     */
    public String getGender() {
        String firstAcceptedGender = decode(encodedTable[9],encodedTable[15],-encodedTable[4]).intern();
        String secondAcceptedGender = decode(keyOffset - 4,(keyOffset - 4) | 9,encodedTable[9]).intern();

        // Only the two derived values pass through. Anything else, null included, returns null, so
        // ProfileSerializer leaves gender out.
        if (firstAcceptedGender.equals(gender) || secondAcceptedGender.equals(gender))
            return this.gender;

        return null;
    }

    /**
     * Retrieves the age of the user.
     *
     * @return The age of the user.
     */
    public int getAge() {
        return this.age;
    }

    /**
     * Builds lengthDelta + 4 bytes. The first byte comes from valueSeed, and each later one is the
     * previous byte minus table[index] minus 2, reading forward from index 15 - indexSeed. index +
     * length - 2 must stay below the table length.
     */
    private static String decode(int lengthDelta, int indexSeed, int valueSeed) {
        int length = lengthDelta + 4;
        byte[] table = encodedTable;
        byte[] buffer = new byte[length];
        int value = valueSeed * 7 + 102;
        int index = 15 - indexSeed;
        int i = 0;
        while (true) {
            int j = i + 1;
            buffer[i] = (byte) value;
            if (j == length) {
                // The hibyte constructor with 0 maps each byte to one char in 0 to 255, without
                // any charset.
                return new String(buffer, 0);
            }
            byte b = table[index];
            index++;
            value = (value - b) - 2;
            i = j;
        }
    }
}
