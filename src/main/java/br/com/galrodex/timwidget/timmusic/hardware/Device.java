package br.com.galrodex.timwidget.timmusic.hardware;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Identificação do aparelho enviada aos serviços de layout.
 */
public final class Device {

    private static final String TAG = Device.class.getSimpleName();

    /**
     * Sent in place of the identifier when it cannot be read, as the callers do themselves when
     * the phone-state permission was not granted.
     */
    private static final String UNKNOWN_IMEI = "-1";

    private Device() {

    }

    /**
     * The device model, e.g. "Moto G (5)".
     */
    public static String getName() {
        return Build.MODEL;
    }

    /**
     * The device identifier (IMEI/MEID) from the telephony service. Returns "-1" without the
     * READ_PHONE_STATE permission, without telephony, or where the system refuses it to normal apps
     * (API 29 and later throw a SecurityException).
     */
    public static String getIMEI(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return UNKNOWN_IMEI;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return UNKNOWN_IMEI;
        }
        try {
            String imei = telephonyManager.getDeviceId();
            return (imei == null || imei.isEmpty()) ? UNKNOWN_IMEI : imei;
        } catch (SecurityException e) {
            Log.w(TAG, "Identificador do aparelho indisponível: " + e.getMessage());
            return UNKNOWN_IMEI;
        }
    }
}
