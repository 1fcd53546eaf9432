/*
 * Sends info and error messages to logcat under the single tag AirCertSdk.
 */
package com.ralvalor.aircert.sdk.util;

import android.util.Log;

/**
 * AirCert SDK 日志
 */
public class SdkLog {

    private static final String TAG = "AirCertSdk";

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
