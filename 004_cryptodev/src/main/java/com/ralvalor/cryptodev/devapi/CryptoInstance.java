/*
 * Base class for a handle on one device. It pairs the driver that created it with that device's
 * info, and adds reference counting and error fan-out. addRef and destroy share refCnt under the
 * instance lock. Only when destroy brings the count to exactly zero are the listeners cleared and
 * the instance removed from the driver's crypto list. onError forwards a code to every registered
 * IDevStateListener.
 */
package com.ralvalor.cryptodev.devapi;

import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.driver.IDevDriver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CryptoInstance implements CommonInterface, GMInterface, XdjaCommonInterface {

    protected IDevDriver driver;
    protected CryptoDevInfo devInfo;
    private int refCnt = 0;
    /**
     * Copy-on-write, so onError can iterate while listeners are added or removed on other threads.
     */
    protected List<IDevStateListener>  listeners = new CopyOnWriteArrayList<>();
    private final static String THIS_FILE = "CryptoDev";

    public  CryptoInstance(IDevDriver driver, CryptoDevInfo devInfo) {
        this.driver = driver;
        this.devInfo = devInfo;
    }

    public CryptoDevInfo getDevInfo() {
        return devInfo;
    }

    public synchronized void addStateListener(IDevStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeStateListener(IDevStateListener listener) {
        listeners.remove(listener);
    }

    public String getCardId() {
        return devInfo.getCardId();
    }

    public void onError(int code) {
        for (IDevStateListener listener: listeners) {
            listener.onDevError(code);
        }
    }

    public synchronized void destroy() {
        // refCnt starts at 0. After two addRef calls the first destroy leaves 1, and only the
        // second removes the instance, so each destroy must pair with an earlier addRef.
        if (--refCnt == 0) {
            Log.d(THIS_FILE, "Refernce count is 0, destroy instance");
            listeners.clear();
            driver.getCryptoList().remove(this);
        } else {
            Log.d(THIS_FILE, "Refernce count is " + refCnt );
        }
    }

    public synchronized void addRef()
    {
        refCnt++;
        Log.d(THIS_FILE, "Refernce count is " + refCnt );
    }
}
