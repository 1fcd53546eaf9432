/*
 * Callback that CryptoInstance.onError calls on each registered listener with the error code.
 */
package com.ralvalor.cryptodev.devapi;

public interface IDevStateListener {
    void onDevError(int code);
}
