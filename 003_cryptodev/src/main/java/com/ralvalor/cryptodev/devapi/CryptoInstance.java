/*
 * Base for a device instance. It holds the driver and the device info, passes error codes to
 * registered state listeners, and keeps a reference count so that the last release removes the
 * instance from the driver's list. Subclasses supply the device operations from the three
 * interfaces, and readCert builds a Java certificate on top of their raw readCert call.
 */
package com.ralvalor.cryptodev.devapi;

import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.driver.xdja.IFid;
import com.ralvalor.cryptodev.exception.CryptoDevException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备实例
 */
public abstract class CryptoInstance implements CommonInterface,GMInterface,XdjaCommonInterface {

    protected IDevDriver driver;
    protected CryptoDevInfo devInfo;
    /**
     * Starts at zero. Each holder calls addRef once and destroy once, and teardown happens only
     * when the count drops to exactly zero.
     */
    private int refCnt = 0;
    /**
     * Copy-on-write, so onError iterates a snapshot without locking while listeners are added or
     * removed.
     */
    protected List<IDevStateListener> listeners = new CopyOnWriteArrayList<IDevStateListener>();
    private static final String THIS_FILE = "CryptoDev";

    public CryptoInstance(IDevDriver driver, CryptoDevInfo devInfo) {
        this.driver = driver;
        this.devInfo = devInfo;
    }

    /**
     * 获取设备信息
     *
     * @return 设备实例
     */
    public CryptoDevInfo getDevInfo() {
        return devInfo;
    }

    /**
     * 添加设备状态监听器
     *
     * @param listener 设备状态监听器
     * @see IDevStateListener
     */
    public synchronized void addStateListener(IDevStateListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除设备状态监听器
     *
     * @param listener 设备状态监听器
     * @see IDevStateListener
     */
    public synchronized void removeStateListener(IDevStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取卡Id(可为空)
     *
     * @return 卡id
     */
    @Override
    public String getCardId() {
        return devInfo.getCardId();
    }

    public void onError(int retCode){
        for (IDevStateListener listener : listeners){
            listener.onDevError(retCode);
        }
    }

    public synchronized void destroy() {
        // Reaching zero clears every listener and takes this instance out of the driver's crypto
        // list; any other count only logs.
        if (--refCnt == 0) {
            Log.d(THIS_FILE, "Refernce count is 0, destroy instance");
            listeners.clear();
            driver.getCryptoList().remove(this);
        } else {
            Log.d(THIS_FILE, "Refernce count is " + refCnt);
        }
    }

    public synchronized void addRef() {
        ++refCnt;
        Log.d(THIS_FILE, "Refernce count is " + refCnt);
    }

    public Certificate readCert(int containNo, IFid fid)
            throws CryptoDevException, CertificateException {
        // Fixed 2048-byte buffer; the raw call reports the real length in certLen[0]. Only result
        // code 0 counts as success.
        byte[] certBuf = new byte[2048];
        int[] certLen = new int[1];

        byte[] fidArray = fid.getFid(containNo);
        int result = this.readCert(fidArray, certBuf, certLen);
        if (result == 0) {
            if (fidArray.length == 0 || certBuf.length == 0 || certLen[0] <= 0) {
                throw new CryptoDevException(" fidArray or cert_buf or certLen is invalid");
            }
            // Parses just the first certLen[0] bytes as X.509, for example 900 of the 2048; a
            // parse failure surfaces as CertificateException.
            ByteArrayInputStream bin = new ByteArrayInputStream(certBuf, 0, certLen[0]);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                return cf.generateCertificate(bin);
            } finally {
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            throw new CryptoDevException(" read cert error");
        }
    }
}
