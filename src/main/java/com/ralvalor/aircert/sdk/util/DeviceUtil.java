/*
 * Reads phone identifiers through the TelephonyManager of the Context saved by AirCertSdk.init, so
 * init must have run first or getContext returns null.
 */
package com.ralvalor.aircert.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralvalor.aircert.sdk.AirCertSdk;

/**
 * 手机信息（取自 SDK 的 Context）；无权限或无 SIM 卡时为空串
 */
public class DeviceUtil {

    private static TelephonyManager telephony() {
        return (TelephonyManager) AirCertSdk.getsInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI() {
        // A missing permission raises SecurityException; both that and a null result map to an
        // empty string.
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * @return 运营商（MCC+MNC）
     */
    public static String getOperator() {
        // Not wrapped in a try, unlike the IMEI and IMSI reads.
        return telephony().getSimOperator();
    }
}
