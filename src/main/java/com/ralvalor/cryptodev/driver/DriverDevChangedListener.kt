/*
 * Callbacks for observers of a driver: a refresh signal, and device add and remove events given
 * either as device info or as driver, type and card id.
 */
package com.ralvalor.cryptodev.driver

import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevType

interface DriverDevChangedListener {

    // 驱动刷新
    fun onDriverRefreshed(driver: IDevDriver)

    fun onDriverDeviceAdded(devInfo: CryptoDevInfo)
    fun onDriverDeviceRemoved(devInfo: CryptoDevInfo)

    fun onDriverDeviceAdded(driver: IDevDriver, devType: CryptoDevType, cardId: String)
    fun onDriverDeviceRemoved(driver: IDevDriver, devType: CryptoDevType, cardId: String)
}
