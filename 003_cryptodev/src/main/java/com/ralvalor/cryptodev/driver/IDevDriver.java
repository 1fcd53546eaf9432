/*
 * Base for crypto device drivers. It keeps three lists: the device descriptions a subclass
 * discovers, the instances opened on those devices, and the registered listeners. A subclass fills
 * `devInfos`, implements `createInstance`, and calls `refresh`, `deviceAdded` or `deviceRemoved`
 * to tell every listener. `getInstance` reuses an open instance with the same card id and adds a
 * reference, or asks the subclass for a new one.
 */
package com.ralvalor.cryptodev.driver;

import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.devapi.CryptoInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class IDevDriver {
    private final static String TAG = "IDevDriver";
    
    protected Vector<CryptoDevInfo> devInfos = new Vector<CryptoDevInfo>();
    protected ArrayList<CryptoInstance> cryptoDevs = new ArrayList<CryptoInstance>();
    protected ArrayList<DriverDevChangedListener> devChangedListeners =
            new ArrayList<DriverDevChangedListener>();
    
    public abstract String getDriverName();

    public abstract int init();

    /**
     * Only notifies listeners and returns 0. Subclasses rebuild `devInfos` first and then call
     * this, so listeners see the updated list.
     */
    public int refresh() {
        for (DriverDevChangedListener listener : devChangedListeners) {
            listener.onDriverRefreshed(this);
        }

        return 0;
    }
    
    public void deviceAdded(CryptoDevInfo devInfo) {
        for (DriverDevChangedListener listener : devChangedListeners) {
            listener.onDriverDeviceAdded(devInfo);
        }
    }

    public void deviceRemoved(CryptoDevInfo devInfo) {
        for (DriverDevChangedListener listener : devChangedListeners) {
            listener.onDriverDeviceRemoved(devInfo);
        }
    }
    
    public abstract CryptoInstance createInstance(CryptoDevInfo devInfo);
    
    public final void registerDevChangedListener(DriverDevChangedListener listener) {
        devChangedListeners.add(listener);
    }
    
    public final void unregisterDevChangedListener(DriverDevChangedListener listener) {
        devChangedListeners.remove(listener);
    }
    
    /**
     * Every instance in `cryptoDevs` is closed, whatever its reference count. The list is then
     * emptied, so a later `getInstance` creates fresh instances.
     */
    public void destroy() {
       devInfos.clear();

        //  destroy devices.
       for (CryptoInstance cryptoDev : cryptoDevs) {
           cryptoDev.close();
       }
       
       cryptoDevs.clear();
    }
    
    /**
     * Returns the same Vector the driver mutates, not a copy, so callers see later refreshes.
     */
    public List<CryptoDevInfo> getDevList() {
        return devInfos;
    }
    
    public List<CryptoInstance> getCryptoList() {
        return cryptoDevs;
    }
    
    /**
     * Instances are matched by card id only, so `devInfo` and its card id must be non-null. A
     * later call can find a new instance only because ChipManagerDriver's `createInstance` adds it
     * to `cryptoDevs`.
     */
    public CryptoInstance getInstance(CryptoDevInfo devInfo) {
        Log.d(TAG, "Try to get instance " + devInfo);

        for (CryptoInstance dev : cryptoDevs) {
            if (devInfo.getCardId().equals(dev.getDevInfo().getCardId())) {
                Log.d(TAG, "Instance already created. Just add ref and return it ");
                dev.addRef();
                return dev;
            }
        }
      
        Log.d(TAG, "Need to create new instance");
        
        CryptoInstance dev = createInstance(devInfo);
        // A null instance from the subclass is returned as is, with no reference taken.
        if (dev != null)
            dev.addRef();
        
        return dev;
    }
}
