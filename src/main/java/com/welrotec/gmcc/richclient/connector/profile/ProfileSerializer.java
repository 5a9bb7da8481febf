/*
 * Turns a Profile into a Gson JSON object, taking each key name from decode over the encodedKeys
 * byte table; the opt-in text and gender are written only when non-null, the age always.
 */
package com.welrotec.gmcc.richclient.connector.profile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ProfileSerializer implements JsonSerializer<Profile> {

    private static final byte[] encodedKeys = {79,-8,-52,50,3,-8,11,0,-12,0,-3,12,-4,-5,3};

    @Override
    public JsonElement serialize(Profile src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        // A null profile yields an empty object rather than a JSON null.
        if (src != null) {
            final String optInProfile = src.getOptInStatusToString();
            final String genderProfile = src.getGender();
            final int ageProfile = src.getAge();

            if (optInProfile != null) {
                obj.add(decode(-encodedKeys[encodedKeys.length - 3], encodedKeys[7], encodedKeys[7] + 1).intern(), new JsonPrimitive(optInProfile));
            }

            // Profile.getGender returns null for any value outside its two accepted ones, so such
            // a gender is left out.
            if (genderProfile != null) {
                obj.add(decode(encodedKeys[7] - 1, -encodedKeys[encodedKeys.length - 3], encodedKeys[7]).intern(), new JsonPrimitive(genderProfile));
            }

            obj.add(decode(-encodedKeys[1], -encodedKeys[1] - 1, encodedKeys[4]).intern(), new JsonPrimitive(ageProfile));
        }
        return obj;
    }

    /**
     * Emits 6 - lengthDelta bytes: the first is 111 - 2 * valueSeed, each later one the previous
     * minus encodedKeys[index] plus 1, with index advanced before each read so the first entry
     * used is indexSeed + 5.
     */
    private static String decode(int indexSeed, int valueSeed, int lengthDelta) {
        int index = indexSeed + 4;
        int length = 6 - lengthDelta;
        byte[] table = encodedKeys;
        byte[] buffer = new byte[length];
        int value = 111 - (valueSeed * 2);
        int i = 0;
        while (true) {
            index++;
            int j = i + 1;
            buffer[i] = (byte) value;
            if (j == length) {
                // The constructor with a high byte of 0 maps each byte b to the char (b & 0xff).
                return new String(buffer, 0);
            }
            value = (value - table[index]) + 1;
            i = j;
        }
    }
}
