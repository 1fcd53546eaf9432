/*
 * Async result callback: typed data on success, or a code and message.
 */
package com.ralvalor.aircert.sdk.data;

public interface HttpCallBack<T> {
    void onSuccess(T data);
    void onError(int code, String msg);
}
