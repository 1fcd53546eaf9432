/*
 * Represents one crypto device owned by a driver. It keeps the device info and passes error codes
 * to the registered listeners. It also counts references: callers pair each addRef with one
 * destroy, and the instance leaves driver.cryptoDevs when the count reaches 0. readCert sits on
 * the three-argument readCert overload and turns the device's raw bytes into an X.509 certificate.
 */
package com.ralvalor.cryptodev.devapi

import android.util.Log

import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.driver.xdja.IFid
import com.ralvalor.cryptodev.exception.CryptoDevException

import java.io.ByteArrayInputStream
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 设备实例：实现通用接口、XDJA 通用接口和 SKF 接口；
 * 引用计数归零时从驱动的设备列表中移除。
 */
abstract class CryptoInstance : CommonInterface, XdjaCommonInterface, SKFInterface {
    companion object {
        private const val THIS_FILE = "CryptoDev"
    }

    protected var driver: IDevDriver

    var devInfo: CryptoDevInfo
    /**
     * The list is copy-on-write, so onError loops over a snapshot without taking the lock, and a
     * listener added during a dispatch is first called on the next error.
     */
    private val listeners = CopyOnWriteArrayList<IDevStateListener>()
    /**
     * Starts at 0, so a new instance counts no user until addRef is called.
     */
    private var refCnt = 0

    constructor(driver: IDevDriver, devInfo: CryptoDevInfo) {
        this.driver = driver
        this.devInfo = devInfo
    }

    @Synchronized
    fun addStateListener(listener: IDevStateListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun removeStateListener(listener: IDevStateListener) {
        listeners.remove(listener)
    }

    fun getCardId(): String? {
        return devInfo.cardId
    }

    fun onError(code: Int) {
        for (listener in listeners) {
            listener.onDevError(code)
        }
    }

    /**
     * Removal happens only on the call that brings refCnt to exactly 0. For example, after two
     * addRef calls the first destroy logs 1, and the second clears the listeners and removes the
     * instance.
     */
    @Synchronized
    fun destroy() {
        --refCnt
        if (refCnt == 0) {
            Log.d(THIS_FILE, "Refernce count is 0, destroy instance")
            listeners.clear()
            driver.cryptoDevs.remove(this)
        } else {
            Log.d(THIS_FILE, "Refernce count is $refCnt")
        }
    }

    @Synchronized
    fun addRef() {
        ++refCnt
        Log.d(THIS_FILE, "Refernce count is $refCnt")
    }

    @Throws(CryptoDevException::class, CertificateException::class)
    fun readCert(containNo: Int, fid: IFid): Certificate {
        // The overload writes the number of bytes it used into certLen[0]; a nonzero return value
        // is reported as an exception.
        val cert_buf = ByteArray(2048)
        val certLen = IntArray(1)
        val fidArray = fid.getFid(containNo)
        val retVal = readCert(fidArray, cert_buf, certLen)
        if (retVal != 0) {
            throw CryptoDevException(" read cert error")
        } else {
            if (fidArray.isNotEmpty() && cert_buf.isNotEmpty() && certLen[0] > 0) {
                // Only the first certLen[0] bytes are parsed, for example 1200 of the 2048. use
                // closes the stream once the certificate is returned.
                ByteArrayInputStream(cert_buf, 0, certLen[0]).use({ inputStream -> return CertificateFactory.getInstance("X.509").generateCertificate(inputStream) })
            }else{
                throw CryptoDevException(" fidArray or cert_buf or certLen is invalid")
            }
        }
    }
}
