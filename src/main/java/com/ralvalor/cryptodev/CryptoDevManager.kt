/*
 * Keeps a process-wide registry of crypto device drivers and the devices they report, and hands
 * out CryptoInstance objects for those devices. Driver registration, unregistration and full
 * refreshes are posted to one background HandlerThread, which raises isScanning or isDestroying
 * while it rewrites devList. Query and createInstance calls poll those flags through
 * runAfterDeviceCheck before they read devList. Drivers call back through
 * DriverDevChangedListener; those callbacks edit devList on the caller's thread and post listener
 * notifications to the same handler thread, so DeviceListener methods run there. Error text
 * lookups go to a SysError that the singleton preloads with four driver error tables.
 */
package com.ralvalor.cryptodev

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log

import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.driver.DriverDevChangedListener
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerError
import com.ralvalor.cryptodev.driver.koal.KoalError
import com.ralvalor.cryptodev.driver.skf.SkfError
import com.ralvalor.cryptodev.driver.xdja.XdjaError
import com.ralvalor.cryptodev.error.ErrorCallback
import com.ralvalor.cryptodev.error.SysError

import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic
import kotlin.jvm.Synchronized

/**
 * The constructor is private; the only instance comes from the companion's instance getter, which
 * also registers the error tables.
 */
class CryptoDevManager private constructor(): DriverDevChangedListener {

    // 驱动列表
    private val drivers = CopyOnWriteArrayList<IDevDriver>()
    // 加密设备列表
    private val devList = Vector<CryptoDevInfo>()
    // 注册的所有设备监听
    private val deviceListeners = CopyOnWriteArrayList<DeviceListener>()
    // 使用新线程，并异步执行所有操作
    private val handlerThread = HandlerThread("cryptodev_thread")
    /**
     * Bound to handlerThread's looper, so every posted task runs there one at a time, in the order
     * it was posted.
     */
    val myHandler: Handler
    private val errorManager = SysError()

    var isDisableSoft = false
    /**
     * Volatile so that the polling loop in runAfterDeviceCheck, on another thread, sees the
     * handler thread's writes; only this class can change it.
     */
    @Volatile var isScanning = false
        private set
    @Volatile var isDestroying = false
        private set
    var logDetail = false

    var context: Context? = null
        set(value) {
            // The setter also forwards the context to errorManager, which keeps the two in step.
            field = value
            errorManager.setContext(value)
        }

    init {
        Log.d(THIS_FILE, "Call CryptoDevManager init---")
        handlerThread.priority = Thread.MAX_PRIORITY
        handlerThread.start()
        // getLooper returns null on a thread that was never started, so start must come before the
        // Handler is built.
        myHandler = Handler(handlerThread.looper)
    }

    fun registerError(errorCallback: ErrorCallback?) {
        // A null callback throws NullPointerException here because of the non-null assertion.
        errorManager.registerError(errorCallback!!)
    }

    fun getErrorText(errCode: Int): String? {
        return errorManager.getErrorText(errCode)
    }

    fun isErrorRegistered(errCode: Int): Boolean {
        return errorManager.isErrorRegistered(errCode)
    }

    //这段代码和refresh及其他几个方法之间存在竞争条件问题
    //如果正好在refresh执行过程中调用了以上方法，那么可能会导致devList的数据是过时的
    private fun <R> runAfterDeviceCheck(block: () -> R): R {
        // The flags are read from the singleton instance, not from this object.
        var isDestroying = instance.isDestroying
        var isScanningDevice = instance.isScanning
        //正在刷新或销毁设备时等待，每15ms再检测一次
        while (isScanningDevice || isDestroying) {
            try {
                Thread.sleep(15)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                Thread.currentThread().interrupt()
                break
            }
            isScanningDevice = instance.isScanning
            isDestroying = instance.isDestroying
        }
        Log.d(THIS_FILE, "Device check over. Current device list size " + devList.size)
        return block()
    }

    fun refresh() {
        // refresh returns at once; the whole rebuild runs later on the handler thread.
        myHandler.post {
            isScanning = true
            // 清空设备列表
            devList.clear()
            for (drv in drivers) {
                drv.refresh()
                // The filter skips entries equal to one already listed, so two drivers that report
                // equal info add it only once.
                devList.addAll(drv.devInfos.filter { it !in devList })
            }
            isScanning = false
        }
    }


    fun registerDeviceListener(listener: DeviceListener) {
        Log.d(THIS_FILE, "Add device listener $listener")
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener)
        }
    }

    fun unregisterDeviceListener(listener: DeviceListener) {
        Log.d(THIS_FILE, "Remove device listener $listener")
        deviceListeners.remove(listener)
    }

    /**
     * 注册加密设备驱动
     *
     * @param driver 驱动
     */
    fun registerDriver(driver: IDevDriver) {
        myHandler.post {
            // Raised so that readers wait until the new driver's devices are in devList.
            isScanning = true
            for (drv in drivers) {
                // A driver whose name is already registered is ignored and never initialized.
                if (drv.driverName == driver.driverName) {
                    Log.d(THIS_FILE, "Driver " + drv.driverName + " already registered")
                    isScanning = false
                    return@post
                }
            }

            val status = driver.init()
            // A nonzero init status means failure; the driver is destroyed and not kept.
            if (status != 0) {
                Log.e(THIS_FILE, "Driver " + driver.driverName + " init error. ret " + status)
                driver.destroy()
                isScanning = false
                return@post
            }
            // The listener given to the driver is the companion singleton.
            driver.registerDevChangedListener(manager!!)
            // 注册到成功，对设备列表进行更新
            devList.addAll(driver.devInfos)
            Log.d(THIS_FILE, "Total dev list size " + devList.size)
            drivers.add(driver)
            isScanning = false
        }
    }

    /**
     * 注销加密设备驱动
     *
     * @param driverName 驱动名
     */
    fun unregisterDriver(driverName: String) {
        myHandler.post {
            // Raised while this driver's devices are removed, so readers wait.
            isDestroying = true
            var driver: IDevDriver? = null
            // There is no break, so if several drivers share the name, the last one found is the
            // one removed.
            for (drv in drivers) {
                if (drv.driverName == driverName) {
                    driver = drv
                }
            }
            if (driver == null) {
                Log.e(THIS_FILE, "Driver $driverName not exist!")
                isDestroying = false
                return@post
            }
            val devIterator = devList.iterator()
            var devInfo: CryptoDevInfo
            while (devIterator.hasNext()) {
                devInfo = devIterator.next()
                // Devices are matched to the driver by driver name.
                if (devInfo.driver == driver.driverName) {
                    devIterator.remove()
                }
            }
            driver.unregisterDevChangedListener(manager!!)
            driver.destroy()
            drivers.remove(driver)
            isDestroying = false
        }
    }

    fun destroy() {
        // Each call only posts a task, so destroy returns before any driver is torn down; the
        // tasks then run in order on the handler thread.
        drivers.toList().forEach {
            unregisterDriver(it.driverName)
        }
    }

    /**
     * 获取加密设备数量
     *
     * @return 设备数量
     */
    fun getDevCount(): Int {
        return runAfterDeviceCheck {
            devList.size
        }
    }

    /**
     * 获取加密设备信息列表
     */
    fun getCryptoDevInfos(): List<CryptoDevInfo> {
        return runAfterDeviceCheck {
            // Returns devList itself, not a copy, so later edits show through to the caller.
            devList
        }
    }

    /**
     * 获取加密设备实例
     *
     * @param factory 加密设备生产商 [CryptoDevFactory]
     * @param type    加密设备类型 [CryptoDevType]
     */
    fun createInstance(factory: CryptoDevFactory?, type: CryptoDevType?): CryptoInstance? {
        return runAfterDeviceCheck {
            // Only the case where both are null is rejected; with factory null and type X, the
            // loop matches only entries whose factory is null and whose type is X.
            if (factory == null && type == null) {
                Log.e(THIS_FILE, "factory && type == null")
                null
            } else {
                var instance: CryptoInstance? = null
                var info: CryptoDevInfo?
                for (s in devList.indices) {
                    info = devList[s]
                    if (info != null && info.factory == factory && info.type == type) {
                        // The first matching device wins; createInstance(info) waits on the flags
                        // again and then picks the driver by name.
                        instance = createInstance(info)
                        break
                    }
                }
                instance
            }
        }
    }

    /**
     * 获取加密设备实例
     *
     * @param driver 厂商驱动
     * @param type   加密设备类型 [CryptoDevType]
     */
    fun createInstance(driver: String?, type: CryptoDevType?): CryptoInstance? {
        return runAfterDeviceCheck {
            if (driver == null && type == null) {
                Log.e(THIS_FILE, "driver && type == null")
                null
            } else {
                var instance: CryptoInstance? = null
                var info: CryptoDevInfo?
                for (j in devList.indices) {
                    info = devList[j]
                    if (info != null && info.driver == driver && info.type == type) {
                        instance = createInstance(info)
                        break
                    }
                }
                instance
            }
        }
    }

    /**
     * 获取加密设备实例
     *
     * @param info 加密设备信息 [CryptoDevInfo]
     */
    fun createInstance(info: CryptoDevInfo?): CryptoInstance? {
        return runAfterDeviceCheck {
            if (info == null) {
                Log.e(THIS_FILE, "param crypto dev info == null")
                null
            } else {
                var instance: CryptoInstance? = null
                // All drivers are scanned without a break; the last name match supplies the
                // instance, and null is returned when none matches.
                for (driver in drivers) {
                    if (driver.driverName == info.driver) {
                        instance = driver.getInstance(info)
                    }
                }
                instance
            }
        }
    }

    /**
     * 获取加密设备实例
     *
     * @param cardId 加密设备唯一id
     */
    fun createInstance(cardId: String?): CryptoInstance? {
        return runAfterDeviceCheck {
            // isEmpty treats both null and the empty string as missing.
            if (TextUtils.isEmpty(cardId)) {
                Log.e(THIS_FILE, "Param card id = null")
                null
            } else {
                var instance: CryptoInstance? = null
                var info: CryptoDevInfo
                for (i in devList.indices) {
                    info = devList[i]
                    // There is no break, so the last entry with this cardId decides the instance.
                    if (info.cardId == cardId) {
                        instance = createInstance(info)
                    }
                }
                instance
            }
        }
    }

    /**
     * Runs on the calling thread, not posted; all of this driver's entries are replaced by its
     * current devInfos.
     */
    override fun onDriverRefreshed(driver: IDevDriver) {
        Log.d(THIS_FILE, "driver " + driver.driverName + " device changed. Refresh dev list")
        // 如果该驱动设备列表已经存在，则删除已有设备
        val devIter = devList.iterator()
        var devInfo: CryptoDevInfo
        while (devIter.hasNext()) {
            devInfo = devIter.next()
            if (devInfo.driver == driver.driverName) {
                devIter.remove()
            }
        }
        // 将驱动的设备列表添加到设备列表中
        devList.addAll(driver.devInfos)
        Log.d(THIS_FILE, "Current has " + devList.size + " device in system")
    }

    override fun onDriverDeviceAdded(devInfo: CryptoDevInfo) {
        try {
            // A clone is stored; if cloning throws, the device is not listed but listeners are
            // still notified.
            devList.add(devInfo.clone() as CryptoDevInfo)
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }
        Log.d(THIS_FILE, "Start to schedule handler task --> Device Added Event")
        // Posted so that listeners run on the handler thread, after devList has already been
        // updated.
        myHandler.post {
            Log.d(THIS_FILE, devInfo.type.comment + "增加，卡号：" + devInfo.cardId)
            notifyDeviceAdded(devInfo.driver, devInfo.type,
                devInfo.cardId)
        }


    }

    private fun notifyDeviceAdded(driver: String, devType: CryptoDevType, cardId: String) {
        Log.d(THIS_FILE,
            "Device Added: Device listener list size " + deviceListeners.size)
        // The size is read once and entries are fetched by index.
        val size = deviceListeners.size
        for (index in 0 until size) {
            val listener = deviceListeners[index]
            if (listener != null) {
                Log.d(THIS_FILE,
                    "Start to call device added listener --> $listener")
                listener.onDeviceAdded(driver, devType, cardId)
            }
        }
    }

    override fun onDriverDeviceRemoved(devInfo: CryptoDevInfo) {
        var info: CryptoDevInfo
        val devIter = devList.iterator()
        while (devIter.hasNext()) {
            info = devIter.next()
            // Matching is by cardId only, across all drivers, and every matching entry is removed.
            if (info.cardId == devInfo.cardId) {
                devIter.remove()
            }
        }
        Log.d(THIS_FILE, "Start to schedule handler task --> Device Removed Event")
        // By the time listeners run, the device is already out of devList.
        myHandler.post {
            Log.d(THIS_FILE, devInfo.type.comment + "移除，卡号：" + devInfo.cardId)
            Log.d(THIS_FILE, "Device Removed: Device listener list size " + deviceListeners.size)
            val listenerIterator = deviceListeners.iterator()
            while (listenerIterator.hasNext()) {
                val listener = listenerIterator.next()
                Log.d(THIS_FILE, "Start to call device removed listener --> $listener")
                listener.onDeviceRemoved(devInfo.driver, devInfo.type,
                    devInfo.cardId)
            }
        }


    }

    override fun onDriverDeviceAdded(driver: IDevDriver, devType: CryptoDevType, cardId: String) {
        val devInfo = CryptoDevInfo()
        devInfo.driver = driver.driverName
        devInfo.type = devType
        devInfo.cardId = cardId
        // The factory is fixed to FACTORY_XDJA whatever the driver is.
        devInfo.factory = CryptoDevFactory.FACTORY_XDJA
        // There is no duplicate check, so repeated events for one cardId add separate entries.
        devList.add(devInfo)


        myHandler.post {
            Log.d(THIS_FILE, devType.comment + "增加，卡号：" + cardId)
            notifyDeviceAdded(driver.driverName, devType, cardId)
        }

    }

    override fun onDriverDeviceRemoved(driver: IDevDriver, devType: CryptoDevType, cardId: String) {
        // 从设备列表中删除设备
        val devIter = devList.iterator()
        var devInfo: CryptoDevInfo
        while (devIter.hasNext()) {
            devInfo = devIter.next()
            // Removes every driver's entries with this cardId before listeners are told.
            if (devInfo.cardId == cardId) {
                devIter.remove()
            }
        }
        myHandler.post {
            Log.d(THIS_FILE, devType.comment + "移除，卡号：" + cardId)
            val deviceListenerIter = deviceListeners.iterator()
            var deviceListener: DeviceListener
            while (deviceListenerIter.hasNext()) {
                deviceListener = deviceListenerIter.next()
                deviceListener.onDeviceRemoved(driver.driverName, devType, cardId)
            }
        }
    }

    companion object {
        private const val THIS_FILE = "CryptoDevManager"

        /**
         * Holds the singleton, which is also the listener passed to drivers.
         */
        private var manager: CryptoDevManager? = null

        @JvmStatic
        val instance: CryptoDevManager
            /**
             * The synchronized getter yields one instance even on concurrent first calls; the four
             * error tables are registered only at creation.
             */
            @Synchronized get() {
                if (manager == null) {
                    manager = CryptoDevManager().apply {
                        registerError(XdjaError())
                        registerError(ChipManagerError())
                        registerError(KoalError())
                        registerError(SkfError())
                    }
                }
                return manager!!
            }

        /**
         * 实用函数，用于在[CryptoDevInfo]列表中确认是否存在某个指定的UID
         *
         * @param devInfos 待检测的设备列表
         * @param cardId   特定的加密设备的唯一标识
         * @return true（存在）/false（不存在）
         */
        @JvmStatic
        fun inDevList(devInfos: List<CryptoDevInfo>?, cardId: String): Boolean {
            // A null list gives false; otherwise the first entry with an equal cardId gives true.
            if (devInfos != null) {
                for (devInfo in devInfos) {
                    if (cardId == devInfo.cardId) {
                        return true
                    }
                }
            }
            return false
        }
    }


}
