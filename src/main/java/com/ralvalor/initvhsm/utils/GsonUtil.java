/*
 * Serialises any object to JSON with a new default Gson instance on each call.
 */
package com.ralvalor.initvhsm.utils;

import com.google.gson.Gson;

public class GsonUtil {

    public static String toString(Object object) {
        return new Gson().toJson(object);
    }
}
