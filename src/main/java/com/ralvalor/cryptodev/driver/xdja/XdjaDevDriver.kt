/*
 * Finds XDJA crypto devices through the JNIAPI native layer, keeps the inherited devInfos list
 * current and hands out XdjaKey instances. init takes the Context from CryptoDevManager, registers
 * a receiver for media mount and eject broadcasts, and runs a first refresh. It must therefore run
 * before refresh or destroy, both of which dereference context with !!. Each refresh rebuilds
 * devInfos, first from the device opened by package name and then from the enumerated devices,
 * before calling the base refresh. createInstance adds each XdjaKey it builds to cryptoDevs, the
 * list that the eject handler probes and prunes.
 */
package com.ralvalor.cryptodev.driver.xdja

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.ralvalor.SafeKey.JNIAPI
import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.cryptodev.CryptoDevFactory
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevManager
import com.ralvalor.cryptodev.CryptoDevType
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.error.SysError

class XdjaDevDriver : IDevDriver() {

    private val jniapi = JNIAPI()
    private var context: Context? = null
    private var sdcardReceiver: BroadcastReceiver? = null

    override val driverName: String get() {
        return Companion.driverName
    }

    override fun init(): Int {
        context = CryptoDevManager.instance.context

        // On mount the receiver only rescans; on eject it first drops SD card devices that no
        // longer open, then rescans.
        sdcardReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_MEDIA_MOUNTED -> {
                        Log.d(THIS_FILE, "Media disk mounted. Need to rescan " + "tf device")
                        refresh()
                    }
                    Intent.ACTION_MEDIA_EJECT -> {
                        Log.d(THIS_FILE, "Media disk eject")

                        //对SD卡设备先尝试打开，打开失败的设为错误状态并移出设备列表，之后再刷新设备
                        val devIterator = cryptoDevs.iterator()
                        while (devIterator.hasNext()) {
                            val dev = devIterator.next()
                            if (dev.devInfo.type == CryptoDevType.DEV_TYPE_SdCard) {
                                // The check opens a separate XdjaKey built on the same devInfo and
                                // leaves dev untouched unless the probe fails; a probe that opens
                                // is closed again at once.
                                val probe = XdjaKey(this@XdjaDevDriver, dev.devInfo)
                                val ret = probe.open()
                                if (ret == 0) {
                                    probe.close()
                                } else {
                                    dev.close()
                                    dev.onError(SysError.E_SDEJECT)
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException while walking cryptoDevs;
                                    // the device is closed and given E_SDEJECT before it is
                                    // removed.
                                    devIterator.remove()
                                }
                            }
                        }
                        refresh()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_MEDIA_EJECT)
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        // Media broadcasts carry a file: data URI, and an IntentFilter with no data scheme does
        // not match intents that have data, so without this line neither action would arrive.
        filter.addDataScheme("file")
        context!!.registerReceiver(sdcardReceiver, filter)

        refresh()

        return 0
    }

    override fun refresh(): Int {
        var ret = 0

        val devCnt = IntArray(1)
        val pkgName = context!!.packageName
        val devNum = IntArray(1)

        val handle = LongArray(1)
        val xdja_devinfo = XDJA_DEVINFO()

        // devInfos is rebuilt on every call, so a device that no longer opens drops out of the
        // list.
        devInfos.clear()

        // 首先按包名打开设备，获取DevInfo
        ret = jniapi.OpenDevByNameEx(pkgName.toByteArray(), handle)
        if (ret != 0) {
            Log.d(THIS_FILE, "OpenDevByNameEx failed. return $ret")
        } else {
            ret = jniapi.GetDevInfo(handle[0], xdja_devinfo)
            if (ret == 0) {

                // The card ID is the first 32 bytes of cardid, decoded with the default charset;
                // it is the key used below to skip duplicates.
                val cardId = String(xdja_devinfo.cardid, 0, 32)
                val devInfo = CryptoDevInfo()
                devInfo.type = typeConvert(xdja_devinfo.cardtype)
                devInfo.driver = driverName
                devInfo.cardId = cardId
                devInfo.factory = CryptoDevFactory.FACTORY_XDJA

                devInfos.add(devInfo)
            }

            jniapi.CloseDev(handle[0])
        }


        ret = jniapi.EnumDev(0, devCnt)
        if (ret != 0) {
            Log.d(THIS_FILE, "EnumDev faild. return $ret")
            // When enumeration fails, this returns 0 without calling super.refresh, leaving
            // devInfos with at most the device found by package name.
            return 0
        }

        // Runs for indices 0 to devCnt[0]-1; a count of 0 skips the loop.
        for (index in 0..devCnt[0] - 1) {
            ret = jniapi.OpenDev(index, handle)
            if (ret != 0) {
                Log.e(THIS_FILE, "OpenDev failed. index $index return $ret")
                continue
            }

            ret = jniapi.GetDevInfo(handle[0], xdja_devinfo)
            if (ret == 0) {
                val cardId = String(xdja_devinfo.cardid, 0, 32)
                // The device already added through the package-name open can also appear in the
                // enumeration. Matching on cardId stops it from being listed twice. The handle is
                // closed here because continue skips the close at the end of the loop.
                if (CryptoDevManager.inDevList(devInfos, cardId)) {
                    Log.d(THIS_FILE, "Device already in dev list")
                    jniapi.CloseDev(handle[0])
                    continue
                }

                val devInfo = CryptoDevInfo()
                devInfo.type = typeConvert(xdja_devinfo.cardtype)
                devInfo.driver = driverName
                devInfo.cardId = cardId
                devInfo.factory = CryptoDevFactory.FACTORY_XDJA

                devInfos.add(devInfo)
            }

            jniapi.CloseDev(handle[0])
        }

		return super.refresh()
	}
	
	/**
	 * Maps the native card type: 256 gives UsbKey, 512 or 528 gives SdCard, and every other value,
	 * including 531, 533 and 535, falls through to Chip; for example, 528 returns DEV_TYPE_SdCard.
	 */
	private fun typeConvert(xdjaType: Int): CryptoDevType {
        when (xdjaType) {
            256 -> return CryptoDevType.DEV_TYPE_UsbKey
            512,
            528 -> return CryptoDevType.DEV_TYPE_SdCard
            531,
            533,
            535 -> return CryptoDevType.DEV_TYPE_Chip
            else -> {
            }
        }
        return CryptoDevType.DEV_TYPE_Chip
    }

    override fun destroy() {
        // Unregisters the same receiver that init registered; calling destroy before init fails on
        // context!!.
        context!!.unregisterReceiver(sdcardReceiver)
        super.destroy()
    }

    /**
     * Every call builds a fresh XdjaKey and appends it to cryptoDevs, so two calls for one devInfo
     * yield two tracked instances.
     */
    override fun createInstance(devInfo: CryptoDevInfo): CryptoInstance? {
        val dev = XdjaKey(this, devInfo)
        cryptoDevs.add(dev)

        return dev
    }

    companion object {
        private const val THIS_FILE = "XdjaDevDriver"
        val PROJECT_TAG_FID = byteArrayOf(0x00.toByte(), 0x9F.toByte())
        const val PROJECT_TAG_LENGTH = 64

        const val driverName = "XDJADriver"

        /**
         * Holds the same bytes and layout as IFid.XDJA_FID_ARRAY, [containerId][0 encryption or 1
         * signature][0 certificate, 1 public key, 2 private key], but as a separate var that every
         * helper below reads.
         */
        var xdja_fid_array = arrayOf(arrayOf(byteArrayOf(0x29, 0x2A, 0x2B), // 加密证书    加密公钥   加密密钥
                byteArrayOf(0x2C, 0x2D, 0x2E)),
                // 签名证书   签名公钥   签名密钥
                arrayOf(byteArrayOf(0x30, 0x31, 0x32),
                        byteArrayOf(0x33, 0x34, 0x35)),
                arrayOf(byteArrayOf(0x37, 0x38, 0x39),
                        byteArrayOf(0x3A, 0x3B, 0x3C)),
                arrayOf(byteArrayOf(0x3E, 0x3F, 0x40),
                        byteArrayOf(0x41, 0x42, 0x43)),
                arrayOf(byteArrayOf(0x45, 0x46, 0x47),
                        byteArrayOf(0x48, 0x49, 0x4A)),
                arrayOf(byteArrayOf(0x4C, 0x4D, 0x4E),
                        byteArrayOf(0x4F, 0x50, 0x51)),
                arrayOf(byteArrayOf(0x53, 0x54, 0x55),
                        byteArrayOf(0x56, 0x57, 0x58)),
                arrayOf(byteArrayOf(0x5A, 0x5B, 0x5C),
                        byteArrayOf(0x5D, 0x5E, 0x5F)),
                arrayOf(byteArrayOf(0x61, 0x62, 0x63),
                        byteArrayOf(0x64, 0x65, 0x66)),
                arrayOf(byteArrayOf(0x68, 0x69, 0x6A),
                        byteArrayOf(0x6B, 0x6C, 0x6D)))
        /**
         * Signature certificate FID, the same result as IFid.SignCertFid: container 0 gives {0x00,
         * 0x2C}.
         */
        fun getSignCertFidOfContainer(containerId: Int): ByteArray {
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][1][0]
            return fid
        }
		
		/**
         * 获取容器内证书的FID
		 *
         * @param containerId 容器ID
         * @param certType    证书类型 0--加密，1--签名
         * @return 证书的FID
         */
        fun getSignCertFidOfContainer(containerId: Int, certType: Int): ByteArray {
            // certType picks the row and the column is fixed at 0, so (2, 0) gives {0x00, 0x37}
            // and (2, 1) gives {0x00, 0x3A}.
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][certType][0]
            return fid
        }
		
		/**
         * 获取加密证书的FID
		 *
         * @param containerId 根据容器ID获取
         * @return 加密证书的FID
         */
        fun getExchCertFidOfContainer(containerId: Int): ByteArray {
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][0][0]
            return fid
        }
		
		/**
         * 获取protected key的FID
		 *
         * @param containerId XDJA容器下的密钥都是指定编号，与容器ID绑定
         * @param certtype    0-是加密密钥， 1-是签名密钥
         * @param keytype     1-是公钥， 2-是私钥
         */
        fun getSignPubkeyFidOfContainer(containerId: Int, certtype: Int,
                                        keytype: Int): ByteArray {
            // Row and column are taken straight from the arguments, so this returns any of the six
            // FIDs: (0, 0, 2) gives {0x00, 0x2B}, and keytype 0 gives the certificate entry.
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][certtype][keytype]
            return fid
        }

        fun getSignPubkeyFidOfContainer(containerId: Int): ByteArray {
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][1][1]
            return fid
        }
		
		/**
         * 获取签名私钥的FID
		 *
         * @param containerId 根据容器ID获取FID
         */
        fun getSignPrikeyFidOfContainer(containerId: Int): ByteArray {
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][1][2]
            return fid
        }
		
		/**
         * 获取加密公钥的FID
		 *
         * @param containerId 根据容器ID获取FID
         */
        fun getExchPubkeyFidOfContainer(containerId: Int): ByteArray {
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][0][1]
            return fid
        }
		
		/**
         * 获取加密私钥的FID
         *
         * @param containerId 根据容器ID获取FID
         */
        fun getExchPrikeyFidOfContainer(containerId: Int): ByteArray {
            // Like every helper here, this allocates a new two-byte array and throws
            // ArrayIndexOutOfBoundsException for a containerId outside 0 to 9 or a row or column
            // index out of range.
            val fid = ByteArray(2)
            fid[0] = 0
            fid[1] = xdja_fid_array[containerId][0][2]
            return fid
        }
    }
}
