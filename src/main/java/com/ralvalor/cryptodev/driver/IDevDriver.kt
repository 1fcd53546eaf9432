/*
 * Base for a device driver that holds known device infos and open instances, and relays change
 * events to registered listeners. refresh, deviceAdded and deviceRemoved call each listener in
 * registration order. getInstance reuses a held instance with the same card id, or asks the
 * subclass's createInstance for one, and adds a reference either way. destroy closes and clears
 * what is held.
 */
package com.ralvalor.cryptodev.driver

import android.util.Log
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.devapi.CryptoInstance
import java.util.ArrayList
import java.util.Vector

abstract class IDevDriver {
    abstract val driverName: String // 驱动名称

    // init该driver
    abstract fun init(): Int

    // 可用的dev 设备列表
    var devInfos = Vector<CryptoDevInfo>()

    /**
     * getInstance searches this by card id; destroy closes and empties it.
     */
    var cryptoDevs = Vector<CryptoInstance>()

    // notify listeners that the driver was refreshed
    open fun refresh(): Int {
        for (listener in devChangedListeners) {
            listener.onDriverRefreshed(this)
        }
        return 0
    }

    fun deviceAdded(devInfo: CryptoDevInfo) {
        for (listener in devChangedListeners) {
            listener.onDriverDeviceAdded(devInfo)
        }
    }

    fun deviceRemoved(devInfo: CryptoDevInfo) {
        for (listener in devChangedListeners) {
            listener.onDriverDeviceRemoved(devInfo)
        }
    }

    /**
     * Called only when no held instance matches the card id; a null result is returned as is.
     */
    abstract fun createInstance(devInfo: CryptoDevInfo): CryptoInstance?

    private val devChangedListeners: MutableList<DriverDevChangedListener> = ArrayList()

    /**
     * Duplicates are not checked, so a listener added twice is notified twice until removed twice.
     */
    fun registerDevChangedListener(listener: DriverDevChangedListener) {
        devChangedListeners.add(listener)
    }

    fun unregisterDevChangedListener(listener: DriverDevChangedListener) {
        devChangedListeners.remove(listener)
    }

    /**
     * Listeners stay registered after this.
     */
    open fun destroy() {
        devInfos.clear()
        for (cryptoDev in cryptoDevs) {
            cryptoDev.close()
        }
        cryptoDevs.clear()
    }

    fun getInstance(devInfo: CryptoDevInfo): CryptoInstance? {
        Log.d(THIS_FILE, "Try to get instance $devInfo")
        for (dev in cryptoDevs) {
            // Matching is by cardId alone, so two device infos with an equal card id share one
            // instance.
            if (devInfo.cardId == dev.devInfo.cardId) {
                Log.d(THIS_FILE, "Instance already created. Just add ref and return it ")
                dev.addRef()

                return dev
            }
        }
        Log.d(THIS_FILE, "Need to create new instance")
        val dev = createInstance(devInfo)
        if (dev != null) {
            dev.addRef()
        }
        return dev
    }

    companion object {
        private const val THIS_FILE = "IDevDriver"
    }
}
