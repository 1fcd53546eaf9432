/*
 * Finds soft certificates held by an external certificate service, reached through Android's
 * bound-service mechanism, and exposes each one as a crypto device. init binds to the service.
 * When the connection arrives, the callback stores the remote certificate manager, lists the user
 * certificate paths and registers an entry for each new path whose first segment is dev1, keyed by
 * the hex of the path bytes. createInstance wraps an entry in a KoalKey that holds this driver. On
 * disconnect the manager and the device list are cleared and binding is retried through init,
 * while destroy unbinds.
 */
package com.ralvalor.cryptodev.driver.koal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.ralvalor.cryptodev.CryptoDevFactory
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevManager
import com.ralvalor.cryptodev.CryptoDevType
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.util.StringUtil

import koal.cert.tools.ICertManager

class KoalDriver : IDevDriver() {
    // 驱动名
    override val driverName: String get() {
        return DRIVER_NAME
    }

    /**
     * Set only by the connection callback. It is null until the service connects and again after a
     * disconnect, so callers must handle null.
     */
    var certManager: ICertManager? = null
        private set

    /**
     * Returns 0 without waiting for the bind. Devices are added later, from onServiceConnected.
     */
    override fun init(): Int {
        context = CryptoDevManager.instance.context
        val intent = Intent()
        intent.action = "koal.cert.tools.CertManagerService"
        intent.component = ComponentName("kl.cds", "kl.cds.service.CertManagerService")
        Log.d(THIS_FILE, "start to call bind service")
        context!!.bindService(intent, conn, Context.BIND_AUTO_CREATE)
        return 0
    }

    override fun refresh(): Int {
        return super.refresh()
    }

    override fun createInstance(devInfo: CryptoDevInfo): CryptoInstance? {
        val koalKey = KoalKey(this, devInfo)
        cryptoDevs.add(koalKey)
        return koalKey
    }

    override fun destroy() {
            // Needs init to have run first, since context is assigned only there.
            this.context!!.unbindService(conn)
            super.destroy()
    }

    private var context: Context? = null

    private val conn = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(THIS_FILE, "Koal service connected")
            var certList: List<String>? = null
            certManager = ICertManager.Stub.asInterface(service)
            try {
                // A RemoteException is only printed. certList then stays null, and the callback
                // exits at the empty check below.
                certList = certManager!!.SOF_GetUserList()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            if (certList == null || certList.isEmpty()) {
                Log.e(THIS_FILE, "No koal soft cert in system")
                return
            }
            certLoop@ for (certPath in certList) {
                for (info in devInfos) {
                    // The device id is the hex of the path's bytes, so a path already in devInfos
                    // is skipped rather than registered twice.
                    if (info.cardId == StringUtil.bytesToHexString(certPath.toByteArray())) {
                        Log.d(THIS_FILE, "Device id $certPath already in devlist")
                        continue@certLoop
                    }
                }
                val devName = certPath.split("/".toRegex()).toTypedArray()

                Log.d(THIS_FILE, "Cert path  : $certPath")
                // For example, "dev1/user" splits into [dev1, user] and is accepted. A path with a
                // leading slash yields an empty first segment and is rejected.
                if (devName.isNotEmpty() && devName[0] == "dev1") {
                    val devId = StringUtil.bytesToHexString(certPath.toByteArray())
                    val info = CryptoDevInfo()
                    info.type = CryptoDevType.DEV_TYPE_Soft
                    info.cardId = devId
                    info.factory = CryptoDevFactory.FACTORY_KOAL
                    info.driver = driverName
                    devInfos.add(info)
                    deviceAdded(info)
                } else {
                    Log.e(THIS_FILE, "Do not support " + devName[0] + " device from koal. Should call it directly")
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(THIS_FILE, "Koal service disconnected")
            certManager = null
            // Clearing the list before init lets the next connection rebuild every entry from
            // scratch.
            devInfos.clear()
            refresh()
            init()
        }
    }

    companion object {
        val DRIVER_NAME: String = "KoalKey"

        private const val THIS_FILE: String = "KoalDriver"
    }
}
