/*
 * Callback contract for device add and remove events; CryptoDevManager invokes it on its handler
 * thread.
 */
package com.ralvalor.cryptodev

interface DeviceListener {
    /**
     * 设备增加回调
     */
    fun onDeviceAdded(driver: String?, devType: CryptoDevType?, cardId: String?)

    /**
     * 设备移除回调
     */
    fun onDeviceRemoved(driver: String?, devType: CryptoDevType?, cardId: String?)
}
