/*
 * Finds crypto devices through JarMultiJniApiManager, turns each one into a CryptoDevInfo in the
 * inherited devInfos list, and keeps that list current when JarMultiChipStatusManager reports
 * chips being added or removed. init must run first: it sets context, asks leftover helper
 * processes to exit, registers this object as the status listener and runs the first refresh.
 * refresh, chipAdd and chipRemove are synchronized, so a full rescan and listener callbacks never
 * change devInfos at the same time. destroy reverses the setup: it unregisters, stops the
 * package's services and kills its other processes, waits, and then hands over to super.destroy.
 */
package com.ralvalor.cryptodev.driver.chipmanager

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log

import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.cryptodev.CryptoDevFactory
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevManager
import com.ralvalor.cryptodev.CryptoDevType
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.driver.xdja.XdjaDevExtraInfo
import com.ralvalor.multichip.jniapi.JarMultiChipStatusManager
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager
import com.ralvalor.multichip.jniapi.JarMultiJniApiVhsmManager


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implementing MultiChipStatusListener is what lets the status manager call chipAdd, chipRemove,
 * serviceDeath and serviceStart on this driver once init has registered it.
 */
class ChipManagerDriver : IDevDriver(), JarMultiChipStatusManager.MultiChipStatusListener {
    private var sdcardReceiver: BroadcastReceiver? = null
    /**
     * Stays null until init runs; refresh, loopMake and chipRemove pass it on as it is, and
     * killOtherProcess turns a null into an exception that it catches itself.
     */
    private var context: Context? = null

    companion object {
        const val driverName = "ChipManagerDriver"
        const val DRIVER_NAME = "ChipManagerDriver"
        private const val THIS_FILE ="ChipManagerDriver"
    }

    /**
     * Fetched once when the driver is built and shared by refresh and chipRemove; loopMake fetches
     * its own copy through getInstance.
     */
    private val jniApiManager = JarMultiJniApiManager.getInstance()

    // ChipManager进程后缀的清单
    private val ChipManagerProcessSuffixs = listOf<String>(
        "covercard",
        "boardchip",
        "tfkey",
        "vhsm",
        "bluekey",
        "tfkey"
    )
    // 等待此时间后进程应该退出了
    private val WaitChipManagerExitTimeMS = 20 * 25
    // ChipManager的广播接收
    private val ChipManagerExitAction = "com.ralvalor.multichip.process.exits"
    /**
     * Every CryptoDevInfo built here gets this value as its driver field.
     */
    override val driverName: String get() {
        return DRIVER_NAME
    }
    /**
     * 判断ChipManager进程是否存在
     */
    private fun hasChipManagerOldProcess(context : Context) : Boolean {
        // Builds full process names as "<packageName>:<suffix>"; for example, package "a.b" with
        // suffix "vhsm" gives "a.b:vhsm", which must equal processName exactly.
        val chipManagerProcessList = ChipManagerProcessSuffixs.map { context.packageName + ":" + it }
        val activityManager : ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses
        return runningAppProcesses.firstOrNull {
            chipManagerProcessList.contains(it.processName)
        } != null
    }
    /**
     * 清理之前启动的ChipManager进程
     */
    fun cleanChipManagerOldProcess(context: Context) {
        // Returns at once when no matching process runs; otherwise sends the exit broadcast only
        // to this package and blocks the caller for 20 * 25 = 500 ms.
        if (hasChipManagerOldProcess(context)) {
            val intent = Intent(ChipManagerExitAction)
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
            Thread.sleep(WaitChipManagerExitTimeMS.toLong())
        }
    }
    override fun init(): Int {
        context = CryptoDevManager.instance.context
        // Throws if CryptoDevManager has no context yet. The cleanup runs before the listener is
        // registered and before the first scan, so the scan starts only after old processes have
        // been asked to exit.
        cleanChipManagerOldProcess(context!!)
        Log.d(THIS_FILE,"Resiger chip status listener")
        JarMultiChipStatusManager.getInstance().registerListener(context, this)
        refresh()
        return 0
    }

    @Synchronized
    override fun refresh(): Int {
        var ret: Int

        // The list is rebuilt from scratch, so a device that the native layer no longer reports is
        // dropped.
        devInfos.clear()

        val all = jniApiManager.getAll(context)
        // first holds the status code and second the list; only a status of exactly 0 is read, and
        // a null or non-zero status is logged before the code goes on to the soft-device step.
        if (all.first != null && all.first == 0) {
            for (jniApiParam in all.second!!) {
                val devInfo = CryptoDevInfo()
                // For chip type 1, a non-empty other field is parsed as an Int; a value that is
                // not numeric makes toInt throw, and that exception leaves refresh.
                if(jniApiParam.chipType == 1 && !TextUtils.isEmpty(jniApiParam.other)) {
                    val xdjaType = jniApiParam.other.toInt()
                    if(xdjaType == 531) {
                        if(Build.DISPLAY.contains("ZTE C2017")) {
                            // Rewriting chipType to 2 here makes typeCovert below give
                            // DEV_TYPE_SdCard instead of DEV_TYPE_Chip.
                            jniApiParam.chipType = 2
                        }
                    }
                }

                // 把vhsm作为软算法导入到设备列表

        		if(jniApiParam.chipType == 32) {
                    // typeCovert maps 32 to DEV_TYPE_Soft, and this extra info records the
                    // original type 32 on the entry.
                    devInfo.privateData = XdjaDevExtraInfo().setType(32)
                }

                devInfo.type = typeCovert(jniApiParam.chipType)
                devInfo.cardId = jniApiParam.cardId
                devInfo.driver = driverName

                // A device is added only when make by cardId returns status 0 and GetDevInfo then
                // returns 0; any other result is logged and the device is skipped.
                val jniProxyPair = jniApiManager.make(context, devInfo.cardId)
                if (jniProxyPair.first != null && jniProxyPair.first == 0) {
                    val proxy = jniProxyPair.second!!
                    val devInfoStruct = XDJA_DEVINFO()
                    ret = proxy.GetDevInfo(devInfoStruct)
                    if (ret == 0) {
                        // The factory is chosen from the reported card type: 0x900 gives
                        // FACTORY_HAISI and any other value gives FACTORY_XDJA.
                        if (devInfoStruct.cardtype == 0x900) {
                            devInfo.factory = CryptoDevFactory.FACTORY_HAISI
                        } else {
                            devInfo.factory = CryptoDevFactory.FACTORY_XDJA
                        }

                        Log.d(THIS_FILE,"Add device  $devInfo")
                        devInfos.add(devInfo)
                    } else {
                        Log.e(THIS_FILE, "Card " + devInfo.cardId + " get dev info faild. Error " + ret)
                    }
                } else {
                    Log.e(THIS_FILE, "Card " + devInfo.cardId + " make failed. Error " + jniProxyPair.first)
                }
            }
        } else {
            Log.e(THIS_FILE,"Get devices error. ret " + all.first)
        }

        // add vhsm
        if (!CryptoDevManager.instance.isDisableSoft) {
            // This step is skipped when isDisableSoft is set; make is called with the number 16,
            // which typeCovert maps to DEV_TYPE_Soft.
            val vs = jniApiManager.make(context, 16)
            val proxy = vs.second
            val xdjaDevExtraInfo = XdjaDevExtraInfo()
            if (vs.first != null && vs.first == 0 && proxy != null) {
                val devInfo = CryptoDevInfo()
                val cryptoDevType = typeCovert(proxy.cardType)
                devInfo.type = cryptoDevType
                // The enum is compared by identity, so the VHSM extra info is attached only when
                // the proxy's card type converts to Soft.
                if (cryptoDevType === CryptoDevType.DEV_TYPE_Soft) {
                    devInfo.privateData = xdjaDevExtraInfo.setType(xdjaDevExtraInfo.XDJA_VHSM)
                }
                // The !! throws if the proxy reports no card id.
                devInfo.cardId = proxy.cardId.second!!
                devInfo.driver = driverName
                devInfo.factory = CryptoDevFactory.FACTORY_XDJA

                devInfos.add(devInfo)
            } else {
                // Used when make(16) fails or gives no proxy: createDefaultVhsm returns a status
                // paired with an inner pair whose second part is the proxy, and the device is
                // added only when the status is 0 and that proxy exists.
                val sp = JarMultiJniApiVhsmManager.getInstance().createDefaultVhsm(context)
                if (sp.second != null) {
                    val pr = sp.second!!
                    val p = pr.second
                    if (sp.first != null && sp.first == 0 && p != null) {
                        val devInfo = CryptoDevInfo()
                        val cryptoDevType = typeCovert(p.cardType)
                        devInfo.type = cryptoDevType
                        devInfo.cardId = p.cardId.second!!
                        devInfo.driver = driverName
                        devInfo.factory = CryptoDevFactory.FACTORY_XDJA
                        // make(16) is called again after the default VHSM is created; its result
                        // is not checked.
                        jniApiManager.make(context, 16)
                        devInfos.add(devInfo)
                    }
                }
            }
        }

        // The value returned here comes from the base class refresh, which runs after devInfos has
        // been rebuilt.
        return super.refresh()
    }

    override fun createInstance(devInfo: CryptoDevInfo): CryptoInstance? {
        // Each call wraps devInfo in a new ChipManagerKey and records it in cryptoDevs without
        // checking for an existing key.
        val key = ChipManagerKey(this, devInfo)
        cryptoDevs.add(key)

        return key
    }

    /**
     * jniapi中chipType类型转换为cryptoDev中的类型
     * @param cmType        chipType类型
     * @return              返回CryptoDevType类型
     */
    private fun typeCovert(cmType: Int): CryptoDevType {
        // For example, 2 becomes DEV_TYPE_SdCard, 16 and 32 both become DEV_TYPE_Soft, and an
        // unlisted value such as 64 falls back to DEV_TYPE_Chip, the same as 1.
        return when (cmType) {
            1 -> CryptoDevType.DEV_TYPE_Chip
            2 -> CryptoDevType.DEV_TYPE_SdCard
            4 -> CryptoDevType.DEV_TYPE_BlueTooth
            8 -> CryptoDevType.DEV_TYPE_SimKey
            16, 32 -> CryptoDevType.DEV_TYPE_Soft
            else ->
                // ChipManager默认为板载芯片类型
                CryptoDevType.DEV_TYPE_Chip
        }
    }

    override fun destroy() {

        // Unregistering first stops chipAdd and chipRemove callbacks from arriving while the other
        // processes are being torn down.
        JarMultiChipStatusManager.getInstance().unregisterListener(this)
        killOtherProcess(context)

        try {
            Log.e(THIS_FILE, "Kill chipmanager process. Need wait 1.2 seconds")
            // Blocks the calling thread for a fixed 1200 ms before super.destroy runs.
            Thread.sleep(1200)          // 给chip manager 点儿时间去结束他们自己
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        super.destroy()
    }



    /**
     * 杀死另外服务
     */
    private fun killOtherProcess(context : Context?) {
        try {
            if(context == null) {
                throw NullPointerException()
            }

            val pm = context.packageManager
            // Builds a map from each declared service's processName to the class names of the
            // services that run in that process.
            val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_SERVICES)
            val map = HashMap<String, ArrayList<String>>()
            // If the package declares no services, the !! throws; the catch below takes it, so no
            // process is stopped or killed.
            for (info in pi.services!!) {
                if (map.containsKey(info.processName)) {
                    map[info.processName]!!.add(info.name)
                } else {
                    val values = ArrayList<String>()
                    values.add(info.name)
                    map[info.processName] = values
                }
            }

            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runingProcessInfo = am.runningAppProcesses
            for (info in runingProcessInfo) {
                // Skips the current process and any process whose package list does not include
                // this package.
                if (info.pid == Process.myPid()) {
                    continue
                }

                if (!info.pkgList.contains(context.packageName)) {
                    continue
                }

                // Services mapped to the process are stopped before it is killed; a process with
                // no declared services is killed directly.
                if (map.containsKey(info.processName)) {
                    // 先关闭服务
                    val set = map[info.processName]!!
                    for (serviceName in set) {
                        val serIntent = Intent()
                        serIntent.setClassName(context.packageName, serviceName)
                        context.stopService(serIntent)
                    }
                }
                // 再杀死进程
                Process.killProcess(info.pid)
            }
        } catch (e: Exception) {
            // Any exception ends the whole loop, so processes not yet reached are left running.
            e.printStackTrace()
        }

    }

    @Synchronized
    override fun chipAdd(cardId: String, type: Int) {
        Log.d(THIS_FILE, "ChipAdd---------------------->卡号：${cardId}, 类型：${type}")
        // An empty card id is logged and ignored.
        if(TextUtils.isEmpty(cardId)) {
            Log.e(THIS_FILE, "ChipManager device added, but Empty card id!!!")
            return
        }

        // Check if exist
        for (dev in devInfos) {
            // Matching by card id keeps a repeated add notification from creating a second entry.
            if (dev.cardId == cardId) {
                Log.d(THIS_FILE,"Device id " + cardId + " already in devlist")
                return
            }
        }

        val devInfo = CryptoDevInfo()
        devInfo.type = typeCovert(type)
        devInfo.cardId = cardId
        devInfo.driver = driverName
        // The first attempt opens the card by its cardId; a true result means a retryable error
        // was returned.
        var isLoop = loopMake(context, false, type, devInfo)

        if (isLoop) {
            var makeTime = 10
            // Retries at most 10 times, 1 s apart, so the call can block for about 10 s while
            // holding the lock; each retry calls make with the numeric type instead of the card
            // id.
            while (makeTime > 0 && isLoop) {
                Log.d(THIS_FILE, "ZHANGSAN-------into the fucking loop")
                Thread.sleep(1000)
                isLoop = loopMake(context, true, type, devInfo)
                makeTime--
            }
        }
    }

    /**
     * 循环创建实例，做了error过滤
     */
    private fun loopMake(context: Context?, isRetry: Boolean, cardType: Int, devInfo: CryptoDevInfo) : Boolean {
        var isLoop = false
        val jniApiManager = JarMultiJniApiManager.getInstance()
        // isRetry chooses which make overload is used: the card type on retries, the card id on
        // the first try.
        val jniProxyPair = if (isRetry) {
            jniApiManager.make(context, cardType)
        } else {
            jniApiManager.make(context, devInfo.cardId)
        }
        if (jniProxyPair.first == null || jniProxyPair.first != 0) {
            // The statuses -10001, -10002 and -10003 mark a retry; a null status or any other
            // non-zero status returns false right away.
            if (jniProxyPair.first != null && jniProxyPair.first == -10001 || jniProxyPair.first == -10003 || jniProxyPair.first == -10002) {
                Log.e(THIS_FILE, "--retry make-------error:----${jniProxyPair.first}")
                isLoop = true
            } else {
                Log.e(THIS_FILE, "--break make-------error:----${jniProxyPair.first}")
                return false
            }
        } else {
            val proxy = jniProxyPair.second!!
            val devInfoStruct = XDJA_DEVINFO()
            val ret = proxy.GetDevInfo(devInfoStruct)

            if (ret == 0) {
                if (devInfoStruct.cardtype == 0x900) {
                    devInfo.factory = CryptoDevFactory.FACTORY_HAISI
                } else {
                    devInfo.factory = CryptoDevFactory.FACTORY_XDJA
                }

                // On success the device is added, deviceAdded notifies others, and isLoop stays
                // false, which ends any retry loop.
                devInfos.add(devInfo)
                Log.d(THIS_FILE, "Add device  $devInfo")
                Log.d(THIS_FILE, "Dev list size " + devInfos.size)

                deviceAdded(devInfo)
            }
            else if (ret == -10001 || ret == -10003 || ret == -10002) {
                Log.e(THIS_FILE, "--retry GetDevInfo-------error:----${ret}")
                isLoop = true
            } else {
                Log.e(THIS_FILE, "--break GetDevInfo-------error:----${ret}")
                return false
            }
        }
        return isLoop
    }

    @Synchronized
    override fun chipRemove(type: Int) {
        // Entries are removed by their converted type, not by card id; for example, type 2 removes
        // every DEV_TYPE_SdCard entry, and each removed entry is reported through deviceRemoved.
        val it = devInfos.iterator()
        Log.d(THIS_FILE,"ChipManager device type : $type removed")
        Log.d(THIS_FILE,"Chip removed : Device list size " + devInfos.size)
        while (it.hasNext()) {
            val dev = it.next()
            if (dev.type === typeCovert(type)) {
                Log.d(THIS_FILE,"Device id " + dev.cardId + " removed")
                it.remove()
                deviceRemoved(dev)
            }
        }
        if(typeCovert(type)==CryptoDevType.DEV_TYPE_Soft){
            // After a soft device is removed, a coroutine waits 1 s and calls make again with the
            // same type, outside the lock; the result is only logged.
            GlobalScope.launch {
                delay(1000)
                val pair = jniApiManager.make(context,type)
                if(pair.first == null || pair.first != 0){
                    Log.e(THIS_FILE, "Remake vhsm return " + pair.first)
                }else{
                    Log.e(THIS_FILE, "Remake vhsm success!")
                }
            }
        }
    }


    /**
     * Only logs; devInfos is left unchanged when the service dies.
     */
    override fun serviceDeath() {
        Log.e(THIS_FILE,"Service died")
    }

    /**
     * Only logs; no refresh is started when the service comes up.
     */
    override fun serviceStart() {
        Log.e(THIS_FILE,"Service start")
    }
}
