package br.com.galrodex.timwidget.timmusic.hardware;

import android.content.Context;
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
     * The device identifier (IMEI/MEID) from the telephony service. Returns "-1" when there is none,
     * or when the system refuses it with a SecurityException (without the READ_PHONE_STATE
     * permission, and to normal apps from API 29 on).
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephonyManager.getDeviceId();
            return (imei == null || imei.isEmpty()) ? UNKNOWN_IMEI : imei;
        } catch (SecurityException e) {
            Log.w(TAG, "Identificador do aparelho indisponível: " + e.getMessage());
            return UNKNOWN_IMEI;
        }
    }
}
