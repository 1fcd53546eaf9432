/*
 * Loads a set of SKF native libraries, lists the devices each one reports and publishes them as
 * CryptoDevInfo entries, then hands out SkfKey instances for them. All native work goes through
 * execute, which runs it on the executor Handler's thread and blocks the caller until it finishes.
 * init must run first so that refresh has library instances to scan, and destroy releases them.
 * Helper extensions split zero-delimited byte buffers and unpack an RSA public key blob.
 */
package com.ralvalor.cryptodev.driver.skf

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.dalrolio.DevInfo
import com.dalrolio.MAX_RSA_EXPONENT_LEN
import com.dalrolio.MAX_RSA_MODULUS_LEN
import com.dalrolio.RsaPublicKeyBlob
import com.dalrolio.SKFInstance
import com.ralvalor.cryptodev.CryptoDevFactory
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevType
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.driver.IDevDriver

import java.util.LinkedHashSet

import kotlin.ExperimentalStdlibApi

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.android.asCoroutineDispatcher

@ExperimentalStdlibApi
class SkfDriver: IDevDriver() {
    private val THIS_FILE = "SkfDriver"

    /**
     * Library names are read in insertion order by init, so they must be added before init runs;
     * later additions are not loaded until init is called again.
     */
    val skfLibrarySet: MutableSet<String> = LinkedHashSet()

    /**
     * Holds only libraries whose init returned 0, and refresh scans just these.
     */
    private val skfLib2InstanceMap = mutableMapOf<String, SKFInstance>()
    /**
     * Rebuilt on every refresh; it ties each published device to the library instance that found
     * it and to its raw name as enumerated.
     */
    val skfDevinfoExtrasMap = mutableMapOf<CryptoDevInfo, SkfCryptoDevInfoExtras>()
    /**
     * Optional overrides, consulted in refresh before the per-library fallback tables.
     */
    var devTypeResolver: ((DevInfo) -> CryptoDevType)? = null
    var devFactoryResolver: ((DevInfo) -> CryptoDevFactory)? = null
    /**
     * Handler() binds to the Looper of the thread that constructs the driver, so that thread
     * becomes the one all native calls run on.
     */
    var executor: Handler = Handler()

    class SkfCryptoDevInfoExtras(val skfInstance: SKFInstance, val devName: ByteArray)

    override fun createInstance(devInfo: CryptoDevInfo): CryptoInstance {
        val instance = SkfKey(this, devInfo)
        cryptoDevs.add(instance)
        return instance
    }

    /**
     * Runs the block directly when already on the executor thread, because blocking that thread in
     * runBlocking while waiting for work queued to itself would never finish; otherwise the caller
     * waits for the result, and the call is logged with its duration.
     */
    fun <R> execute(name: String, run: () -> R): R {
        return if (Looper.myLooper() == executor.looper) {
            run()
        } else{
            // 阻塞等待执行结果
            runBlocking(executor.asCoroutineDispatcher("skfDispatcher")){
                Log.e(THIS_FILE, "开始调用：$name")
                val startTime = System.currentTimeMillis()
                val ret = run()
                val endTime = System.currentTimeMillis()
                Log.e(THIS_FILE, "调用结束：$name, 耗时：${(endTime - startTime)/1e3f}秒")
                Log.e(THIS_FILE, "调用结果：$ret")
                ret
            }
        }
    }

    override val driverName: String get() {
        return Companion.driverName
    }

    public override fun init(): Int {
        execute("SKF驱动初始化"){
            skfLibrarySet.forEach {
                val skfInstance = SKFInstance()
                val ret = skfInstance.init(it)
                if (ret == 0) {
                    skfLib2InstanceMap[it] = skfInstance
                }
                else {
                    Log.e(THIS_FILE,"Init $it failed---->error: $ret")
                }
            }
        }
        // Called after the init block returns; refresh goes through execute on its own.
        return refresh()
    }

    override fun refresh(): Int {
        return execute("SKF驱动刷新"){
            // Clearing first means a device that has vanished since the last scan is dropped
            // rather than kept.
            devInfos.clear()
            skfDevinfoExtrasMap.clear()
            skfLib2InstanceMap.keys.forEach { libName ->
                Log.d(THIS_FILE,"Start to search devices from $libName")
                val skfInstance = skfLib2InstanceMap[libName] ?: return@forEach
                var ret = 0
                val devNames = ByteArray(1024)
                // len starts out holding the buffer capacity of 1024 bytes.
                val len = intArrayOf(devNames.size)
                if (skfInstance.EnumDev(1, devNames, len).also { ret = it } != 0) {
                    Log.e(THIS_FILE,"No devices find from $libName")
                    skfInstance.PrintError(ret)
                    return@forEach
                }
                val devList = devNames.skfSplit()
                if (devList.isEmpty()) {
                    Log.e(THIS_FILE,"$libName: Enum dev list empty")
                    return@forEach
                }
                devList.forEach skFor@{
                    val handle = LongArray(1)
                    if (skfInstance.ConnectDev(it, handle).also { ret = it } != 0) {
                        skfInstance.PrintError(ret)
                        return@skFor
                    }
                    val devInfo = DevInfo()
                    if (skfInstance.GetDevInfo(handle[0], devInfo).also { ret = it } != 0) {
                        skfInstance.PrintError(ret)
                        // Disconnects on failure too, so the handle is not left open.
                        skfInstance.DisConnectDev(handle[0])
                        return@skFor
                    }
                    val info = CryptoDevInfo().apply {
                        cardId = devInfo.serialNumber.split(0)[0]
                        // Resolution order is resolver, then library table, then unknown; e.g.
                        // with no resolver, libZDSkfInseApi.so gives DEV_TYPE_Chip while
                        // libsafekey.so gives DEV_TYPE_Unknown.
                        type = devTypeResolver?.invoke(devInfo) ?: libName2CryptoDevTypeMap[libName] ?: CryptoDevType.DEV_TYPE_Unknown
                        factory = devFactoryResolver?.invoke(devInfo) ?: libName2CryptoDevFactoryMap[libName] ?: CryptoDevFactory.FACTORY_UNKNOWN
                        driver = this@SkfDriver.driverName
                        skfDevNameArr = it
                    }
                    skfDevinfoExtrasMap[info] = SkfCryptoDevInfoExtras(skfInstance, it)
                    devInfos.add(info)
                    Log.d(THIS_FILE,"Call device added-----")
                    deviceAdded(info)
                    // The handle is released once the info is read; only the instance and the name
                    // are kept.
                    skfInstance.DisConnectDev(handle[0])
                }
                Log.d(THIS_FILE,"End search devices from $libName")
            }
            // The driver's result is whatever the base refresh returns.
            super.refresh()
        }
    }

    override fun destroy() {
        execute("SKF驱动销毁"){
            // Base cleanup runs while the native instances still exist; they are destroyed
            // afterwards.
            super.destroy()
            skfLib2InstanceMap.values.forEach { it.destroy() }
            skfDevinfoExtrasMap.clear()
            skfLib2InstanceMap.clear()
        }
    }

    companion object {
        const val driverName = "SkfDriver"
    }
}

/**
 * 根据ascii切分byte数组
 */
@ExperimentalStdlibApi
fun ByteArray.split(ascii: Byte): List<String> {
    var start = 0
    val strList = mutableListOf<String>()
    // Empty runs between separators are skipped, e.g. "ab\0\0cd" split on 0 gives ["ab", "cd"]; a
    // trailing run with no separator after it is still kept.
    forEachIndexed { i, byte ->
        if (byte == ascii) {
            if (start < i) strList.add(decodeToString(start, i))
            start = i + 1
        }
    }
    if (start < size) strList.add(decodeToString(start, size))
    return strList
}

/**
 * Unlike split, each piece keeps its terminating zero byte, e.g. "ab\0cd\0" gives two 3-byte
 * arrays; bytes after the last zero are not returned.
 */
fun ByteArray.skfSplit(): List<ByteArray> {
    var start = 0
    val arrList = mutableListOf<ByteArray>()
    forEachIndexed { i, byte ->
        if (byte == 0.toByte()) {
            if (start < i) {
                val bArr = ByteArray(i - start + 1)
                System.arraycopy(this, start, bArr, 0, bArr.size)
                arrList.add(bArr)
            }
            start = i + 1
        }
    }
    return arrList
}

/**
 * Reads four bytes little-endian: 01 02 00 00 at start gives 0x0201, which is 513.
 */
private fun ByteArray.toInt(start: Int) : Int {
    return ((0xFF and this[start+3].toInt()) shl 24) or
            ((0xFF and this[start+2].toInt()) shl 16) or
            ((0xFF and this[start+1].toInt()) shl 8) or
            (0xFF and this[start].toInt())
}

fun ByteArray.toRSAPubkeyBlob(): RsaPublicKeyBlob? {
    // Buffers shorter than the modulus area plus 12 bytes yield null instead of a partial blob.
    if (size < (MAX_RSA_MODULUS_LEN + 12)) {
        return null
    }
    return RsaPublicKeyBlob().also {
        it.algID = toInt(0)
        it.bitLen = toInt(4)
        System.arraycopy(this, 8, it.modulus, 0, MAX_RSA_MODULUS_LEN)
        // The exponent is copied from the fixed offset 264, not from the position right after the
        // modulus.
        System.arraycopy(this, 264, it.publicExponent, 0, MAX_RSA_EXPONENT_LEN)
    }
}

/**
 * Fallback tables are keyed by the exact string in skfLibrarySet, so a full path and a bare file
 * name are different keys.
 */
private val libName2CryptoDevFactoryMap = mapOf(
    "libsafekey.so" to CryptoDevFactory.FACTORY_XDJA,
    "/vendor/lib/VEBSKF_ForFRI.so" to CryptoDevFactory.FACTORY_ZTE,
    "/vendor/lib64/VEBSKF_ForFRI.so" to CryptoDevFactory.FACTORY_ZTE,
    "libZDSkfInseApi.so" to CryptoDevFactory.FACTORY_HAISI)

private val libName2CryptoDevTypeMap = mapOf(
    "/vendor/lib/VEBSKF_ForFRI.so" to CryptoDevType.DEV_TYPE_Chip,
    "/vendor/lib64/VEBSKF_ForFRI.so" to CryptoDevType.DEV_TYPE_Chip,
    "libZDSkfInseApi.so" to CryptoDevType.DEV_TYPE_Chip)
