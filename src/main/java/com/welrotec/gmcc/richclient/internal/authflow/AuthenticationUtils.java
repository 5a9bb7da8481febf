/*
 * Static helpers used across the authentication flow. They cover hex encoding and decoding of
 * strings and byte arrays, wiping and all-zero checks for byte buffers, UTC timestamps, input
 * format checks and the runtime phone-state permission test. The one-argument constructor is the
 * exception: it writes the temporary consumer id into AppConfig and makes the
 * AuthenticationManager singleton reload its configuration.
 */
package com.welrotec.gmcc.richclient.internal.authflow;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.welrotec.gmcc.richclient.authentication.Authentication;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper methods for the authentication flow.
 */
public class AuthenticationUtils {

    /**
     * Public constructor to be accessible by external classes.
     */
    public AuthenticationUtils() {
        super();
    }

    /**
     * Constructor.
     *
     * @param tmpConsumerId The temporary consumer ID to populate the MSISDN field.
     */
    public AuthenticationUtils(String tmpConsumerId) {
        // The stored value takes effect only if msisdn_header is true. The reload throws
        // RuntimeException if a mandatory setting is missing.
        final AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue(ConfigKey.tmp_consumer_id, tmpConsumerId);
        // need to reload it programmatically so it will take this field
        final AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        authenticationManager.loadConfiguration();
    }

    /**
     * Create a new instance.
     *
     * @return The instance
     */
    public static Authentication createAuthentication() {
        return new AuthenticationImpl();
    }

    // convert an integer to an hex string byte
    public static String toHexByte(int value) {
        // Pads to an even digit count so the result reads as whole bytes: 10 gives A, which
        // becomes 0A, and 256 gives 100, which becomes 0100. Digits are upper case, unlike in
        // bytesToHex.
        String result = Integer.toHexString(value).toUpperCase();

        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        return result;
    }

    // decode a hex string into one char per byte
    public static String hexToString(String input) {
        StringBuffer output = new StringBuffer();

        // Consumes two hex digits per char, so 4142 gives AB. A trailing odd digit is ignored, and
        // a non-hex digit throws NumberFormatException.
        for (int i = 0; i < input.length() - 1; i += 2) {
            int intValue = Integer.parseInt(input.substring(i, i + 1), 16);
            intValue = (intValue << 4) & 0xF0;
            intValue |= Integer.parseInt(input.substring(i + 1, i + 2), 16) & 0x0F;
            output.append((char) intValue);
        }

        return output.toString();
    }

    public static String bytesToHex(final byte[] bytes, final String separator) {
        String result = "";
        if (null != bytes) {
            for (int index = 0; index < bytes.length; index++) {
                // Produces lower-case output with the separator only between bytes, so {0x0A,
                // 0xFF} with ":" gives 0a:ff. Masking first makes negative bytes work, and null
                // gives an empty string.
                result += hexDigit((bytes[index] & 0xF0) >> 4);
                result += hexDigit(bytes[index] & 0x0F);
                if (index != bytes.length - 1) {
                    result += separator;
                }
            }
        }
        return result;
    }

    public static void zeroize(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) 0;
            }
        }
    }

    /**
     * Maps 0 to 15 to a lower-case hex digit; any other value returns X.
     */
    private static String hexDigit(int digit) {
        String digitString = "X";

        if (digit >= 0 && digit < 16) {
            if (digit < 10) {
                digitString = String.valueOf(digit);
            } else {
                switch (digit) {
                    case 10:
                        digitString = "a";
                        break;
                    case 11:
                        digitString = "b";
                        break;
                    case 12:
                        digitString = "c";
                        break;
                    case 13:
                        digitString = "d";
                        break;
                    case 14:
                        digitString = "e";
                        break;
                    case 15:
                        digitString = "f";
                        break;
                }
            }
        }
        return digitString;
    }

    // runtime permissions only exist from Android M on
    public static boolean hasPhoneStatePermission() {
        final int version = Build.VERSION.SDK_INT;
        // Below API level 23, permissions are granted at install time, so true is returned without
        // checking.
        return version < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(AndroidContextResolver.getContext(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;

    }

    // null and empty arrays count as all zero
    public static boolean isAllZero(byte[] origin) {
        boolean result = false;

        if (origin == null || origin.length == 0) {
            result = true;
        } else {
            result = true;
            for (byte elem : origin) {
                if (elem != 0) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static byte[] hexToBytes(String origin) {
        byte[] result = null;
        if (origin != null && origin.length() > 0) {
            // Allocates length / 2 bytes, so a trailing odd digit is dropped. A null or empty
            // string returns null rather than an empty array.
            result = new byte[(origin.length() / 2)];
            for (int i = 0; i < origin.length() - 1; i += 2) {
                int intValue = Integer.parseInt(origin.substring(i, i + 1), 16);
                intValue = (intValue << 4) & 0xF0;
                intValue |= Integer.parseInt(origin.substring(i + 1, i + 2), 16) & 0x0F;
                // Values from 0x80 up are moved into the signed byte range: FF parses to 255 and
                // is stored as -1.
                if (intValue < 0x80) {
                    result[i >> 1] = (byte) intValue;
                } else {
                    result[i >> 1] = (byte) (intValue - 256);
                }
            }
        }
        return result;
    }

    public static String getTimestamp() {
        // Same UTC format as the registration log timestamps.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static boolean isAlphanumeric(String value) {
        // Needs at least one character, so an empty string fails. Calling it with null throws
        // NullPointerException.
        return value.matches("^[a-zA-Z0-9]+$");
    }

    public static boolean isHex(String value) {
        // Accepts either letter case, with the same empty and null behaviour as isAlphanumeric.
        return value.matches("^[a-fA-F0-9]+$");
    }

    /**
     * @param value
     * @return true if value contains "..", false otherwise
     */
    public static boolean containsDotDot(String value) {
        return value != null && value.contains("..");
    }
}
