/*
 * Keeps one shared registry of device drivers and a merged list of the devices they report, and
 * builds CryptoInstance handles from that list. Registering and removing a driver are posted to a
 * single background HandlerThread, so these tasks run one at a time and finish after the call has
 * returned. While a registration task runs, scanning is true. Drivers report changes through
 * onDevChanged, which replaces that driver's entries in devList. The createInstance lookups pick a
 * device by driver name, type or card id and pass it to the owning driver's getInstance.
 */
package com.ralvalor.cryptodev;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.DriverDevChangedListener;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerError;
import com.ralvalor.cryptodev.driver.xdja.XdjaError;
import com.ralvalor.cryptodev.error.ErrorCallback;
import com.ralvalor.cryptodev.error.SysError;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CryptoDevManager implements DriverDevChangedListener {

    /**
     * The single shared instance, created by the first getInstance call.
     */
    private static CryptoDevManager manager = null;

    private Context context = null;

    private static final String THIS_FILE = "CryptoDevManager";

    /**
     * Copy-on-write, so createInstance can iterate on caller threads while the handler thread adds
     * or removes drivers.
     */
    private List<IDevDriver> drivers = new CopyOnWriteArrayList<>();

    /**
     * Devices from all registered drivers, each tagged with its driver name; createInstance and
     * onDevChanged lock on this Vector for their multi-step work.
     */
    private Vector<CryptoDevInfo> devList = new Vector<>();

    private HandlerThread handlerThread = new HandlerThread("cryptodev_thread");

    private Handler  myHandler;

    private SysError errorManager = new SysError();

    /**
     * Volatile so threads other than the handler thread see the flag as the registration task sets
     * and clears it.
     */
    private volatile boolean scanning = false;

    public boolean isScanning() {
        return  scanning;
    }

    private  CryptoDevManager(){
        // The thread is started first because getLooper returns its looper only once the thread is
        // running.
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized on the class, so concurrent first calls build one manager and register the two
     * error tables only once.
     */
    public static synchronized CryptoDevManager getInstance() {
        if (manager == null) {
            manager = new CryptoDevManager();
            manager.registerError(new XdjaError());
            manager.registerError(new ChipManagerError());
        }
        return manager;
    }

    private void registerError(ErrorCallback errorCallback) {
        errorManager.registerError(errorCallback);
    }

    public String getErrorText(int errCode) {
        return errorManager.getErrorText(errCode);
    }

    public void setContext(Context context) {
        this.context = context;
        errorManager.setContext(context);
    }

    public Context getContext() {
        return context;
    }


    public void registerDriver(final IDevDriver driver) {

        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every exit path of this task sets scanning back to false.
                scanning = true;
                // The driver name is the identity key: a second driver with a name already
                // registered is logged and dropped without init being called.
                for (IDevDriver drv : drivers) {
                    if (drv.getDriverName().equals(driver.getDriverName())) {
                        Log.d(THIS_FILE, "Driver " + drv.getDriverName() + " already registered");
                        scanning = false;
                        return;
                    }
                }

                // Any non-zero init result counts as failure; the driver is destroyed and never
                // added to drivers or devList.
                int ret = driver.init();
                if (ret != 0) {
                    Log.e(THIS_FILE, "Driver " + driver.getDriverName() + " init error. ret " + ret);
                    driver.destroy();
                    scanning = false;
                    return;
                }

                // The listener is attached before the driver's devices are copied into devList and
                // the driver is added to drivers.
                driver.registerDevChangedListener(manager);
                devList.addAll(driver.getDevList());
                drivers.add(driver);
                scanning = false;
            }
        });

    }

    public void unregisterDriver(final String driverName) {

        myHandler.post(new Runnable() {
            @Override
            public void run() {

                IDevDriver driver = null;

                // registerDriver keeps names unique, so at most one driver matches here.
                for (IDevDriver drv : drivers) {
                    if (drv.getDriverName().equals(driverName)) {
                        driver = drv;
                    }

                }

                // An unknown name is only logged, and nothing is removed.
                if (driver == null) {
                    Log.e(THIS_FILE, "Driver " + driverName + " not exist!");
                    return;
                }

                //remove devices from driver
                Iterator<CryptoDevInfo> devIterator = devList.iterator();
                while (devIterator.hasNext()) {
                    CryptoDevInfo devInfo = devIterator.next();

                    // Entries are matched by the driver name they store, so all of this driver's
                    // devices leave devList before the driver is destroyed.
                    if (devInfo.getDriver().equals(driver.getDriverName())) {
                        devIterator.remove();
                    }
                }

                driver.unregisterDevChangedListener(manager);
                driver.destroy();
                drivers.remove(driver);
            }
        });
    }

    public int getDevCount() {
        return devList.size();
    }


    /**
     * Returns the live Vector itself, so callers see later additions and removals.
     */
    public List<CryptoDevInfo> getCryptoDevInfos() {
        return devList;
    }

    public CryptoInstance createInstance(String driver, CryptoDevType type) {
        // Holds the devList lock for both the scan and the driver call, so onDevChanged cannot
        // swap entries in the middle of a lookup; the first device that matches both driver name
        // and type wins, and null means there was no match.
        synchronized (devList) {
            for (CryptoDevInfo devInfo : devList) {
                if (devInfo != null && devInfo.getDriver().equals(driver) && devInfo.getType() == type) {
                    return createInstance(devInfo);
                }
            }
        }

        return null;
    }

    /**
     * Finds the owning driver by the name stored in info; returns null if that driver is not
     * registered, for example after unregisterDriver.
     */
    public CryptoInstance createInstance(CryptoDevInfo info) {
        for (IDevDriver driver : drivers) {

            if (driver.getDriverName().equals(info.getDriver())) {
                return driver.getInstance(info);
            }
        }

        return null;
    }

    public CryptoInstance createInstance(String cardId) {
        synchronized (devList) {
            for (CryptoDevInfo devInfo : devList) {
                // The first device with an equal card id wins, so every entry's getCardId must be
                // non-null.
                if (devInfo.getCardId().equals(cardId)) {
                    return createInstance(devInfo);
                }
            }
        }
        return null;
    }


    /**
     * A null list gives false; cardId itself must be non-null because equals is called on it.
     */
    static public boolean inDevList(List<CryptoDevInfo> devInfos, String cardId) {
        if (devInfos != null) {
            for (CryptoDevInfo devInfo : devInfos) {
                if (cardId.equals(devInfo.cardId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDevChanged(IDevDriver driver) {
        Log.d(THIS_FILE, "driver " + driver.getDriverName() + " device changed. Refresh dev list");

        // The whole replacement runs under the devList lock, so lookups see either the old or the
        // new device set. Example: devList [A1, B1, A2] with driver A now reporting [A3] becomes
        // [B1, A3], so a changed driver's devices move to the end.
        synchronized (devList) {
            //remove devices from driver
            Iterator<CryptoDevInfo> devIter = devList.iterator();
            while (devIter.hasNext()) {
                CryptoDevInfo devInfo = devIter.next();
                if (devInfo.getDriver().equals(driver.getDriverName())) {
                    devIter.remove();
                }
            }

            //shallow copy
            devList.addAll(driver.getDevList());
        }
        Log.d(THIS_FILE, "Current has " + devList.size() + " device in system");
    }
}
