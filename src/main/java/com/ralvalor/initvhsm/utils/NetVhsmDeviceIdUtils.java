/*
 * Supplies a device ID for the network virtual module; the example registers this value with its
 * VHSM server.
 */
package com.ralvalor.initvhsm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class NetVhsmDeviceIdUtils {

    private static final String PREFS = "net_vhsm";
    private static final String KEY_DEV_ID = "dev_id";

    /**
     * 设备ID：ANDROID_ID，取不到时使用本应用保存的随机ID
     */
    public static String getDevId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String devId = prefs.getString(KEY_DEV_ID, null);
        if (devId == null) {
            // The fallback is a random UUID without dashes, 32 hex characters, saved so later
            // calls return the same value; apply writes it asynchronously.
            devId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEV_ID, devId).apply();
        }
        return devId;
    }
}
