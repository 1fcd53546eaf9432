/*
 * Finds crypto chips through the multi-chip JNI manager and exposes each one as a CryptoDevInfo
 * for the base driver. `init` stores the context, registers for chip status callbacks, and runs
 * `refresh`. `refresh` rebuilds the list from `getAll`, probes each card with `make` and
 * `GetDevInfo`, and then adds a software device unless that is disabled. `chipAdd` and
 * `chipRemove` change the list one device at a time and notify listeners. Because they share the
 * driver lock with `refresh`, they cannot interleave with it. `destroy` unregisters, kills this
 * package's other processes, waits, and then closes instances.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.driver.xdja.XdjaDevExtraInfo;
import com.ralvalor.multichip.jniapi.JarJniApiProxy;
import com.ralvalor.multichip.jniapi.JarMultiChipStatusManager;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.jniapi.JarMultiJniApiVhsmManager;
import com.ralvalor.multichip.param.JniApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChipManagerDriver extends IDevDriver implements JarMultiChipStatusManager.MultiChipStatusListener {
    public final static String DRIVER_NAME = "ChipManager-key";
    private final static String TAG = "ChipManagerDriver";
    private final static String INSE_SERVICE_NAME = "com.fri.sonicom.sectoken";
    private final static String INSE_PACKAGE_NAME = "com.fri.service.ZDTokenService";
    private Context context = null;
    private BroadcastReceiver sdcardReceiver;
    /**
     * Singleton taken when the driver is constructed; every probe in this class goes through it.
     */
    private JarMultiJniApiManager jniApiManager = JarMultiJniApiManager.getInstance();

    @Override
    public String getDriverName() {
        return DRIVER_NAME;
    }

    @Override
    public int init() {
        // The context must be set before `refresh`, because every JNI call below passes it.
        context = CryptoDevManager.getInstance().getContext();

        //  add chip status listener.
        Log.d(TAG, "Resiger chip status listener");
        JarMultiChipStatusManager.getInstance().registerListener(context, this);

        refresh();
        return 0;
    }

    @Override
    public synchronized int refresh() {
        // The list is cleared first. If `getAll` fails, the list ends up holding only the software
        // device, or nothing when soft is disabled.
        devInfos.clear();

        Pair<Integer, List<JniApiParam>> all = jniApiManager.getAll(context);
        // `first` is a status code where 0 means success; `second` holds the card parameters.
        if (all.first != 0) {
            Log.e(TAG, "Get devices error. ret " + all.first);
        } else {
            //  now we know devices. give a try to create them.
            for (JniApiParam param : all.second) {
                CryptoDevInfo devInfo = new CryptoDevInfo();

                // 对独星盾做特殊处理 依赖具体手机的型号
                if(param.chipType == 1
                        && !TextUtils.isEmpty(param.other)) {
                    // `other` must hold a decimal number, or `Integer.valueOf` throws and aborts
                    // the whole refresh. Example: chipType 1 with `other` "531" on a matching
                    // `Build.DISPLAY` becomes 2, so `typeCovert` gives DEV_TYPE_SdCard instead of
                    // DEV_TYPE_Chip.
                    int xdjaType = Integer.valueOf(param.other);
                    if (xdjaType == 531) {
                        if (Build.DISPLAY.contains("ZTE C2017"))
                            param.chipType = 2;
                    }
                }

                // `typeCovert` maps both 16 and 32 to DEV_TYPE_Soft, so this private data is what
                // tells a type-32 card apart.
                if (param.chipType == 32) {
                    devInfo.setPrivateData(new XdjaDevExtraInfo().setType(32));
                }

                devInfo.setType(typeCovert(param.chipType));
                devInfo.setCardId(param.cardId);
                devInfo.setDriver(DRIVER_NAME);

                Pair<Integer, JarJniApiProxy> jniProxyPair = null;
                // A card is listed only if both `make` and `GetDevInfo` return 0; any other card
                // is logged and left out of `devInfos`.
                jniProxyPair = jniApiManager.make(context, devInfo.getCardId());

                if (jniProxyPair.first == 0) {
                    JarJniApiProxy proxy = jniProxyPair.second;

                    XDJA_DEVINFO xdja_devinfo = new XDJA_DEVINFO();

                    int ret;
                    ret = proxy.GetDevInfo(xdja_devinfo);
                    if(ret == 0) {
                        // A cardtype of 2304 marks the device as FACTORY_HAISI; any other value
                        // marks it as FACTORY_XDJA.
                        if (xdja_devinfo.cardtype == 2304)
                            devInfo.setFactory(CryptoDevFactory.FACTORY_HAISI);
                        else
                            devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);

                        Log.d(TAG, "Add device  " + devInfo.toString());
                        devInfos.add(devInfo);
                    } else {
                        Log.e(TAG, "Card " + devInfo.getCardId() + " get dev info faild. Error " + ret);

                    }
                } else {
                    Log.e(TAG, "Card " + devInfo.getCardId() + " make failed. Error " + jniProxyPair.first);
                }
            }
        }

        //  next we need add default software crypto level.
        if (!CryptoDevManager.getInstance().isDisableSoft()) {
            // Uses the int overload of `make` with 16, the same value `typeCovert` maps to
            // DEV_TYPE_Soft. The card probes above use the string card-id overload.
            Pair<Integer, JarJniApiProxy> vs = jniApiManager.make(context, 16);
            JarJniApiProxy proxy = vs.second; 
            XdjaDevExtraInfo extraInfo = new XdjaDevExtraInfo();
            
            // If the lookup fails or gives no proxy, a default VHSM is created. If that also fails
            // or gives no proxy, no software device is added.
            if (vs.first != 0  || proxy == null) {
                //  if software can not be found, create the default vhsm.
                Pair<Integer, Pair<JniApiParam, JarJniApiProxy>> pair = JarMultiJniApiVhsmManager.getInstance().createDefaultVhsm(context);
                JarJniApiProxy jniApiProxy = null;
                if (pair.second != null) {
                    jniApiProxy = pair.second.second;
                }

                if (pair.first != 0 || jniApiProxy == null) {

                } else {
                    // The created VHSM takes its type and id from its own proxy, and `make` is
                    // called again with 16 once it exists.
                    CryptoDevInfo devInfo = new CryptoDevInfo();
                    CryptoDevType cdt = typeCovert(jniApiProxy.getCardType());
                    devInfo.setType(cdt);
                    // `getCardId` returns a Pair; only its second element, the id, is used.
                    devInfo.setCardId(jniApiProxy.getCardId().second);
                    devInfo.setDriver(DRIVER_NAME);
                    devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);
                    jniApiManager.make(context, 16);
                    devInfos.add(devInfo);
                }
            } else {
                CryptoDevInfo devInfo = new CryptoDevInfo();
                CryptoDevType cdt = typeCovert(proxy.getCardType());
                devInfo.setType(cdt);
                // The XDJA_VHSM tag is set only on this path, where a software proxy already
                // existed and its converted type is Soft.
                if (cdt == CryptoDevType.DEV_TYPE_Soft) {
                    devInfo.setPrivateData(extraInfo.setType(extraInfo.XDJA_VHSM));
                }
                devInfo.setCardId(proxy.getCardId().second);
                devInfo.setDriver(DRIVER_NAME);
                devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);
                devInfos.add(devInfo);
            }
        }

        // Listeners hear about the refresh only after the list is complete. The base method
        // returns 0, so `refresh` returns 0 even when `getAll` failed.
        return super.refresh();
    }

    @Override
    public CryptoInstance createInstance(CryptoDevInfo devInfo) {
        // Each call builds a new ChipManagerKey and records it, so the base `getInstance` can
        // reuse it by card id. `getInstance` calls this only when no match exists.
        CryptoInstance dev = new ChipManagerKey(this, devInfo);
        cryptoDevs.add(dev);

        return dev;
    }

    /**
     * Maps the manager's chip type values to device types; unknown values fall back to
     * DEV_TYPE_Chip. Example: 8 gives DEV_TYPE_SimKey, 32 gives DEV_TYPE_Soft, and 64 gives
     * DEV_TYPE_Chip.
     */
    private CryptoDevType typeCovert(int cmType) {
        switch (cmType) {
            case 1:
                return CryptoDevType.DEV_TYPE_Chip;
            case 2:
                return CryptoDevType.DEV_TYPE_SdCard;
            case 4:
                return CryptoDevType.DEV_TYPE_BlueTooth;
            case 8:
                return CryptoDevType.DEV_TYPE_SimKey;
            case 16:
            case 32:
                return CryptoDevType.DEV_TYPE_Soft;
            default:
                return CryptoDevType.DEV_TYPE_Chip;
        }
    }


    @Override
    public void destroy() {
        // Unregistering first means no status callbacks change the list during teardown.
        JarMultiChipStatusManager.getInstance().unregisterListener(this);
        killOtherProcess(context);
        try {
            Log.e(TAG, "Kill chipmanager process. Need wait 2 seconds");
            // Gives the killed processes two seconds before the base class closes instances. An
            // interrupt cuts the wait short and teardown still continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.destroy();
    }

    /**
     * Builds a map from process name to the service classes this package declares. Then, for each
     * running process other than the current one whose package list includes this package, it
     * stops the mapped services and kills the process. Any exception, such as a package with no
     * declared services, is caught and printed, so `destroy` still goes on.
     */
    private void killOtherProcess(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            HashMap<String, ArrayList<String> > mapList = new HashMap<String, ArrayList<String>>();

            //获取所有Services,并封装到Map中
            for (ServiceInfo info : pi.services) {
                // Services that share a process name are grouped into one list, so all of them are
                // stopped before that process is killed.
                if (mapList.containsKey(info.processName)) {
                    mapList.get(info.processName).add(info.name);
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(info.name);
                    mapList.put(info.processName, list);
                }
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runingProcessInfo = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runingProcessInfo) {
                //  拥有多进程的，不能清理自己当前自己
                if (info.pid == android.os.Process.myPid()) {
                    continue;
                }

                //判断是否是%context%的拥有的，如果不是则pass
                if (Arrays.asList(info.pkgList).contains(context.getPackageName())) {
                    //在Map中找到此进程
                    if (mapList.containsKey(info.processName)) {
                        //  关闭此进程下的服务
                        for (String serviceName : mapList.get(info.processName)) {
                            Intent intent = new Intent();
                            intent.setClassName(context.getPackageName(), serviceName);

                            //  Stop Service
                            context.stopService(intent);
                        }
                    }
                    // The process is killed even when no services were found for its name.
                    android.os.Process.killProcess(info.pid);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty card id is rejected. An id already in the list is ignored, so repeated add
     * events neither duplicate the entry nor notify listeners again. Unlike `refresh`, no
     * chip-type adjustment or private data is applied here; the probe and the factory choice match
     * `refresh`.
     */
    public synchronized void chipAdd(String cardId, int type) {
        if (TextUtils.isEmpty(cardId)) {
            Log.e(TAG, "ChipManager device added, but Empty card id!!!");
            return;
        }

        //  first check whether device id already in devlist.
        for (CryptoDevInfo devInfo : devInfos) {
            if (devInfo.getCardId().equals(cardId)) {
                Log.d(TAG, "Device id " + cardId + " already in devlist");
                return;
            }
        }

        //  device not in list. need create cryptodevinfo
        CryptoDevInfo devInfo = new CryptoDevInfo();
        devInfo.setType(typeCovert(type));
        devInfo.setCardId(cardId);
        devInfo.setDriver(DRIVER_NAME);

        Pair<Integer, JarJniApiProxy> jniProxyPair = null;
        jniProxyPair = jniApiManager.make(context, devInfo.getCardId());

        if (jniProxyPair.first == 0) {
            JarJniApiProxy proxy = jniProxyPair.second;

            XDJA_DEVINFO xdja_devinfo = new XDJA_DEVINFO();

            int ret;
            ret = proxy.GetDevInfo(xdja_devinfo);
            if(ret == 0) {
                if (xdja_devinfo.cardtype == 2304)
                    devInfo.setFactory(CryptoDevFactory.FACTORY_HAISI);
                else
                    devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);

                Log.d(TAG, "Add device  " + devInfo.toString());
                devInfos.add(devInfo);
                // Listeners run while this driver's lock is still held.
                deviceAdded(devInfo);
            } else {
                Log.e(TAG, "Card " + devInfo.getCardId() + " get dev info faild. Error " + ret);
            }
        } else {
            Log.e(TAG, "Card " + devInfo.getCardId() + " make failed. Error " + jniProxyPair.first);
        }
    }

    /**
     * Removes only the first device whose converted type matches, never by card id. Example: type
     * 1 and type 99 both map to DEV_TYPE_Chip, so `chipRemove(99)` drops the earliest Chip device.
     * Instances already open in `cryptoDevs` are left in place.
     */
    public synchronized void chipRemove(int type) {
        Iterator<CryptoDevInfo> devIter = devInfos.iterator();
        CryptoDevInfo devInfo;

        Log.d(TAG, "Device list size " + devInfos.size());

        while (devIter.hasNext()) {
            devInfo = devIter.next();
            if (devInfo.getType() == typeCovert(type)) {
                Log.d(TAG, "Device id " + devInfo.getCardId() + " removed");
                devIter.remove();
                deviceRemoved(devInfo);
                return;
            }
        }

    }

    /**
     * Both service callbacks only log; the device list is not changed when the chip service stops
     * or starts.
     */
    @Override
    public void serviceDeath() {
        Log.d(TAG, "Service died");
    }

    @Override
    public void serviceStart() {
        Log.d(TAG, "Service start");
    }

}
