/*
 * Keeps the application Context of the one passed; a null argument throws.
 */
package com.ralvalor.initvhsm.utils;

import android.content.Context;

public class LogUtil {

    private static Context context;

    public static void setContext(Context context) {
        LogUtil.context = context.getApplicationContext();
    }
}
