/*
 * Keeps one process-wide registry of crypto device drivers and the devices they report, and passes
 * device add and remove events on to registered listeners. Registering a driver, removing one and
 * a full refresh are each posted to one background HandlerThread. They run there one at a time, in
 * post order, after the calling method has already returned. Drivers call back through the
 * DriverDevChangedListener methods, which change the shared device Vector on the driver's thread
 * and then post listener notices to that same background thread. Error texts for known codes come
 * from a SysError registry that is filled on the first getInstance call.
 */
package com.ralvalor.cryptodev;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ralvalor.cryptodev.aspect.DevicePreCheck;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.DriverDevChangedListener;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerError;
import com.ralvalor.cryptodev.driver.koal.KoalError;
import com.ralvalor.cryptodev.driver.xdja.XdjaError;
import com.ralvalor.cryptodev.error.ErrorCallback;
import com.ralvalor.cryptodev.error.SysError;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CryptoDevManager implements DriverDevChangedListener {
    /**
     * Created lazily as the single instance, and passed as the change listener to each driver that
     * registerDriver accepts.
     */
    private static CryptoDevManager manager;
    private Context context = null;
    private static final String THIS_FILE = "CryptoDevManager";

    //维护所有driver
    private List<IDevDriver> drivers = new CopyOnWriteArrayList<>();
    //维护所有设备
    private Vector<CryptoDevInfo> devList = new Vector<>();
    //维护所有设备监听者
    private List<DeviceListener> deviceListeners = new CopyOnWriteArrayList<DeviceListener>();

    //后台线程handler，用于加载设备
    private HandlerThread handlerThread = new HandlerThread("cryptodev_thread");
    /**
     * Bound to handlerThread's Looper, so every Runnable posted to it runs on that one thread in
     * the order it was posted.
     */
    private Handler myHandler;

    //是否禁用软算法
    private boolean disableSoft=false;

    //错误管理
    private SysError errorManager = new SysError();

    /**
     * True while a refresh or registerDriver task runs on the background thread. It is volatile so
     * other threads see each change; unregisterDriver never sets it.
     */
    private volatile boolean scanning=false;

    //是否打印详细log，默认不打印
    private boolean logDetail = false;
    /**
     * Also false before any background task has started.
     */
    public boolean isScanning(){return scanning;}

    /**
     * Starts the thread first, because getLooper returns null for a HandlerThread that was never
     * started, and the Handler needs that Looper.
     */
    private CryptoDevManager() {
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized so only one instance is ever built, and the three error callbacks are
     * registered once, on the first call.
     */
    public static synchronized CryptoDevManager getInstance() {
        if (manager == null) {
            manager = new CryptoDevManager();
            manager.registerError(new XdjaError());
            manager.registerError(new ChipManagerError());
            manager.registerError(new KoalError());
        }
        return manager;
    }

    /**
     * 设置是否打印详细LOG，默认是false
     * @param open
     */
    public void setLogDetail(boolean open) { logDetail = open;}

    public boolean logDetail() {return logDetail;}
    /**
     * 设置是否禁用软算法
     * @param disable
     */
    public void setDisableSoft(boolean disable)
    {
        disableSoft=disable;
    }

    /**
     * 判断是否禁用软算法了
     * @return
     */
    public boolean isDisableSoft()
    {
        return disableSoft;
    }

    /**
     * 注册错误提示
     *
     * @param errorCallback
     */
    public void registerError(ErrorCallback errorCallback) {
        // Delegates to the SysError registry; getInstance registers three callbacks this way.
        errorManager.registerError(errorCallback);
    }

    /**
     * 获取错误表达式
     *
     * @param errCode
     * @return 错误表达式
     */
    public String getErrorText(int errCode) {
        return errorManager.getErrorText(errCode);
    }

    /**
     * 判断是否有注册错误处理
     *
     * @param errCode
     * @return
     */
    public boolean isErrorRegistered(int errCode) {
        return errorManager.isErrorRegistered(errCode);
    }

    /**
     * The context also goes to the error registry. The add and remove notice tasks call
     * context.getString, so this must be set before any driver reports a device.
     */
    public void setContext(Context context) {
        this.context = context;
        errorManager.setContext(context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 刷新所有驱动提供的加密设备信息
     */
    public void refresh() {
        // Runs later on the background thread, after any tasks posted earlier, so the device list
        // is still unchanged when this method returns.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                scanning=true;
                // Cleared before the rescan, so anyone reading during the scan sees an empty or
                // partial list. For example, with driver A reporting two devices and B one, the
                // count goes 0, then 2, then 3.
                devList.clear();
                for (IDevDriver drv : drivers) {
                    drv.refresh();
                    devList.addAll(drv.getDevList());
                }
                scanning=false;
            }
        });

    }

    /**
     * 外部注册设备改变监听者
     *
     * @param listener 发生设备改变时调用此监听者
     */
    public void registerDeviceListener(DeviceListener listener) {
        Log.d(THIS_FILE, "Add device listener " + listener);
        // A listener equal to one already stored is ignored, so each one is told once per event.
        if (!deviceListeners.contains(listener))
            deviceListeners.add(listener);
    }

    /**
     * 外部消除设备改变监听者
     *
     * @param listener 之前注册的监听者
     */
    public void unregisterDeviceListener(DeviceListener listener) {
        Log.d(THIS_FILE, "Remove device listener " + listener);
        deviceListeners.remove(listener);
    }

    /**
     * 注册外部设备/融合设备
     *
     * @param driver
     */
    public void registerDriver(final IDevDriver driver) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                scanning=true;
                for (IDevDriver drv : drivers) {
                    // Drivers are told apart by name; a driver whose name is already present is
                    // dropped without init being called.
                    if (drv.getDriverName().equals(driver.getDriverName())) {
                        Log.d(THIS_FILE, "Driver " + drv.getDriverName() + " already registered");
                        scanning=false;
                        return;
                    }
                }
                // A nonzero result from init means failure: the driver is destroyed and is neither
                // listed nor subscribed to.
                int ret = driver.init();
                if (ret != 0) {
                    Log.e(THIS_FILE, "Driver " + driver.getDriverName() + " init error. ret " + ret);
                    driver.destroy();
                    scanning=false;
                    return;
                }
                // Subscribing lets the driver's later add, remove and refresh callbacks keep
                // devList current.
                driver.registerDevChangedListener(manager);
                devList.addAll(driver.getDevList());
                drivers.add(driver);
                scanning=false;
            }
        });
    }

    /**
     * 销毁外部注册的驱动
     */
    public void unregisterDriver(final String driverName) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                IDevDriver cur_driver = null;
                for (IDevDriver drv : drivers) {
                    // There is no break, so the last driver with a matching name wins;
                    // registerDriver keeps names unique anyway.
                    if (drv.getDriverName().equals(driverName))
                        cur_driver = drv;
                }
                if (cur_driver == null){
                    Log.e(THIS_FILE, "Driver " + driverName + " not exist!");
                    return;
                }
                for (Iterator<CryptoDevInfo> iter = devList.iterator(); iter.hasNext(); ) {// 这里用个iterator,防止ConcurrentModificationException
                    CryptoDevInfo di = iter.next();
                    // Entries are matched by driver name, the same key used to find the driver.
                    if (di.getDriver().equals(cur_driver.getDriverName())) {
                        iter.remove();
                    }
                }
                // Unsubscribed first, then destroyed, then dropped from the driver list.
                cur_driver.unregisterDevChangedListener(manager);
                cur_driver.destroy();
                drivers.remove(cur_driver);
            }
        });
    }

    /**
     * 获取所有加密设备的数量
     * @return 加密设备数量
     */
    @DevicePreCheck
    public int getDevCount(){
        return devList.size();
    }

    /**
     * 获取所有加密设备的信息
     * @return 加密设备信息列表
     */
    @DevicePreCheck
    public List<CryptoDevInfo> getCryptoDevInfos() {
        // Returns the shared Vector itself, not a copy, so the caller sees later updates made by
        // drivers and by background tasks.
        return devList;
    }


    /**
     * 根据设备制造商和设备类型创建CryptoInstance，如果有多个制造商相同，类型相同的设备，只创建第一个
     *
     * @param factory
     * @param type
     * @return
     */
    @DevicePreCheck
    public CryptoInstance createInstance(CryptoDevFactory factory, CryptoDevType type) {
        for (CryptoDevInfo di : devList) {
            // Enum values are compared by identity, and the first match in list order wins.
            // Entries built by the three-argument onDriverDeviceAdded have a null factory, so they
            // never match here.
            if (di != null && di.getFactory() == factory && di.getType() == type) {
                return createInstance(di);
            }
        }

        return null;
    }

    /**
     * 根据驱动名和设备类型创建CryptoInstance，如果有多个相同的驱动和设备类型，只创建第一个
     * @param driver
     * @param type
     * @return
     */
    @DevicePreCheck
    public CryptoInstance createInstance(String driver, CryptoDevType type) {
        for (CryptoDevInfo di : devList) {
            // Matches on driver name and type; the result is null when no device fits.
            if (di != null && di.getDriver().equals(driver) && di.getType() == type) {
                return createInstance(di);
            }
        }
        return null;
    }

    /**
     * 根据CryptoDevInfo创建对应的CryptoInstance
     *
     * @param info
     * @return
     */
    @DevicePreCheck
    public CryptoInstance createInstance(CryptoDevInfo info) {
        // Finds the driver whose name equals the device's driver and lets it build the instance.
        // The result is null if that driver is no longer registered.
        for (IDevDriver drv : drivers) {
            if (drv.getDriverName().equals(info.getDriver())) {
                return drv.getInstance(info);
            }
        }
        return null;
    }

    @DevicePreCheck
    public CryptoInstance createInstance(String cardId) {
        // Card ids are compared by value, and the first entry with that id is used even if several
        // drivers report the same id.
        for (CryptoDevInfo di :devList) {
            if (di.getCardId().equals(cardId)) {
                return createInstance(di);
            }
        }
        return null;
    }

    /**
     * 判断给定加密设备表中是否含有该加密设备
     *
     * @param cardId 加密设备卡号
     * @return 是否含有该加密设备
     */
    public static boolean inDevList(List<CryptoDevInfo> devInfos, String cardId) {
        // A null list gives false; cardId itself must not be null, since equals is called on it.
        if (devInfos != null) {
            for (CryptoDevInfo di : devInfos) {
                if (cardId.equals(di.getCardId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 总线检测到存在设备变化事件
     *
     * @param driver 当前发生设备变化的驱动
     */
    @Override
    public void onDriverRefreshed(IDevDriver driver) {
        // Replaces only this driver's entries. For example, a list of A1, A2, B1 becomes B1, A3
        // when driver A now reports only A3; other drivers' entries keep their order.
        Log.d(THIS_FILE, "driver " + driver.getDriverName() +
                " device changed. Refresh dev list");
        //清除该驱动下所有老的设备信息
        for (Iterator<CryptoDevInfo> iter = devList.iterator(); iter.hasNext(); ) {
            CryptoDevInfo di = iter.next();
            if (di.getDriver().equals(driver.getDriverName())) {
                iter.remove();
            }
        }
        //重新添加新的设备信息
        devList.addAll(driver.getDevList());
        Log.d(THIS_FILE, "Current has " + devList.size() + " device in system");
    }

    /**
     * 总线检测到加密设备插入
     *
     * @param devInfo
     */
    @Override
    public void onDriverDeviceAdded(final CryptoDevInfo devInfo) {
        try {
            // Stores a shallow copy, so later changes to the driver's object do not change the
            // stored entry, though privateData is still shared. If cloning fails, nothing is
            // stored, but listeners are still told.
            devList.add((CryptoDevInfo) devInfo.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // devList changes at once on the caller's thread, while listeners hear about it later on
        // the background thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, context.getString(devInfo.getType().getDeviceNameResourceId()) + "增加，卡号：" + devInfo.getCardId());
                notifyDeviceAdded(devInfo.getDriver(), devInfo.getType(), devInfo.getCardId());
            }
        });
    }

    private void notifyDeviceAdded(String driver, CryptoDevType devType, String cardId) {
        Log.d(THIS_FILE, "Device listener list size " + deviceListeners.size());
        //通知外部应用有设备插入
        for (int i = 0; i < deviceListeners.size(); i++) {
            // Indexed loop over the copy-on-write list; null entries are skipped.
            DeviceListener listener = deviceListeners.get(i);
            if (listener != null)
                listener.onDeviceAdded(
                        driver,
                        devType,
                        cardId);
        }

    }

    /**
     * 总线检测到加密设备移除
     *
     * @param devInfo
     */
    @Override
    public void onDriverDeviceRemoved(final CryptoDevInfo devInfo) {
        // Removes every entry with this card id, whatever driver reported it.
        for (Iterator<CryptoDevInfo> iter = devList.iterator(); iter.hasNext(); ) {
            CryptoDevInfo di = iter.next();
            if (di.getCardId().equals(devInfo.getCardId())) {
                iter.remove();
            }
        }
        // Listeners are called on the background thread, after devList has already lost the entry.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, context.getString(devInfo.getType().getDeviceNameResourceId()) + "移除，卡号：" + devInfo.getCardId());
                //通知外部应用有设备移除
                for (Iterator<DeviceListener> listener = deviceListeners.iterator(); listener.hasNext(); ) {
                    DeviceListener l = listener.next();
                    l.onDeviceRemoved(
                            devInfo.getDriver(),
                            devInfo.getType(),
                            devInfo.getCardId());
                }
            }
        });


    }

    /**
     * 总线检测到融合设备下的某个加密设备插入
     *
     * @param driver
     * @param devType
     * @param cardId
     */
    @Override
    public void onDriverDeviceAdded(final IDevDriver driver, final CryptoDevType devType, final String cardId) {

        // Built from the three arguments only, so factory and privateData stay null and lookups by
        // factory skip this device.
        CryptoDevInfo devInfo = new CryptoDevInfo();
        devInfo.setDriver(driver.getDriverName());
        devInfo.setType(devType);
        devInfo.setCardId(cardId);
        // Added without a duplicate check, so a repeated event for the same card leaves two
        // entries.
        devList.add(devInfo);

        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, context.getString(devType.getDeviceNameResourceId()) + "增加，卡号：" + cardId);
                notifyDeviceAdded(driver.getDriverName(), devType, cardId);

            }
        });
    }

    /**
     * 总线检测到融合设备下某个加密设备移除
     *
     * @param driver
     * @param devType
     * @param cardId
     */
    @Override
    public void onDriverDeviceRemoved(final IDevDriver driver, final CryptoDevType devType, final String cardId) {
        //清除老的设备信息
        for (Iterator<CryptoDevInfo> iter = devList.iterator(); iter.hasNext(); ) {
            CryptoDevInfo di = iter.next();
            // Matches on card id only; the driver and type arguments serve just for the notice.
            if (di.getCardId().equals(cardId)) {
                iter.remove();
            }
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, context.getString(devType.getDeviceNameResourceId()) + "移除，卡号：" + cardId);
                //通知外部应用有设备移除
                for (Iterator<DeviceListener> listener = deviceListeners.iterator(); listener.hasNext(); ) {
                    DeviceListener l = listener.next();
                    l.onDeviceRemoved(
                            driver.getDriverName(),
                            devType,
                            cardId);
                }
            }
        });

    }

}
