/*
 * Reads an OkHttp response body as text and parses it into the given class with fastjson.
 */
package com.ralvalor.aircert.sdk.util;

import com.alibaba.fastjson.JSON;

import okhttp3.Response;

public class ResponseUtil {

    public static <T> T parseResponse(Response response, Class<T> cls) {
        T t = null;
        String body;
        try {
            if (response.body() != null) {
                // string() consumes the body, and any read or parse exception leaves the result
                // null.
                body = response.body().string();
                t = JSON.parseObject(body, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
