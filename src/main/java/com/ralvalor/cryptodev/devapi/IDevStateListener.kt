/*
 * A callback that CryptoInstance.onError calls once per listener with the device error code.
 */
package com.ralvalor.cryptodev.devapi

interface IDevStateListener {
    fun onDevError(errCode: Int)
}
