/*
 * Lists the devices reported by the multichip JNI manager as CryptoDevInfo entries tagged with
 * DRIVER_NAME. init takes the context from CryptoDevManager, subscribes to chip status events and
 * to media eject/mount broadcasts, then runs a first refresh. Each of these event sources leads
 * back to refresh, which rebuilds devInfos and notifies listeners through the base class. On
 * eject, SD card instances that no longer open are closed, sent E_SDEJECT and dropped from the
 * instance list. init must run before refresh or destroy, since both use the context it sets.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.Pair;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.error.SysError;
import com.ralvalor.multichip.jniapi.JarJniApiProxy;
import com.ralvalor.multichip.jniapi.JarMultiChipStatusManager;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ChipManagerDriver extends IDevDriver implements JarMultiChipStatusManager.MultiChipStatusListener {
	private static final String THIS_FILE = "ChipManagerDriver";
	
	public static final String DRIVER_NAME = "ChipManager-key";
	//上下文
	private Context context = null;
	private JarMultiJniApiManager jniApiManager = JarMultiJniApiManager.getInstance();
	
	//sdcard监听广播
	private BroadcastReceiver sdcardReceiver = null;
	
	@Override
	public String getDriverName() {
		return DRIVER_NAME;
	}
	
	@Override
	public int init() {
		//获取上下文
		context = CryptoDevManager.getInstance().getContext();
		
		//注册芯片管家设备的状态的监听器
		Log.d(THIS_FILE, "Resiger chip status listener");
		// Registers this driver to receive the MultiChipStatusListener callbacks implemented
		// below.
		JarMultiChipStatusManager.getInstance().registerListener(context, this);

		//注册sd卡拔出监听
        sdcardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//获取动作
				String action = intent.getAction();
				switch (action) {
				case Intent.ACTION_MEDIA_EJECT:
					Log.d(THIS_FILE, "Media disk eject");
					
					// An explicit iterator is used so entries can be removed from cryptoDevs while
					// walking it.
					Iterator<CryptoInstance> devIterator = cryptoDevs.iterator();
					while (devIterator.hasNext()) {
						CryptoInstance dev = devIterator.next();
						
						//若为tf
						if (dev.getDevInfo().getType() == CryptoDevType.DEV_TYPE_SdCard) {
							//检查tf是否存在
							int ret = dev.open();
							// open serves as a presence check: 0 means the card is still there, so
							// the instance is kept and only this check is closed.
							if (ret == 0) {
								//存在，关闭
								dev.close();
								continue;
							}
							
							//关闭
							dev.close();
							
							//将之前打开这个设备的用户的密句柄关闭，返回给用户错误密钥不存在
							dev.onError(SysError.E_SDEJECT);
							
							//从设备实例列表中移除这个设备
							devIterator.remove();
						}
					}

					// Rescan after the removals so devInfos and the listeners reflect the ejected
					// card.
					refresh();
					
					break;
				case Intent.ACTION_MEDIA_MOUNTED:
					Log.d(THIS_FILE, "Media disk mounted. Need to rescan tf device");
					refresh();
					
					break;
				default:
					break;
				}
				
			}
        };
        IntentFilter sdcardFilter = new IntentFilter();
        sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED );
        // Media broadcasts carry a file-scheme data URI, and without this scheme the filter would
        // match none of them.
        sdcardFilter.addDataScheme("file");
        //注册广播,监听SD卡拔出
        context.registerReceiver(sdcardReceiver, sdcardFilter);
		
		//刷新一次
		refresh();
		
		return 0;
	}
	
	@Override
	public int refresh() {
		//清空设备列表
		devInfos.clear();
		
        // first is a status code, where 0 means success, and second holds the device parameters.
        // On a non-zero status devInfos stays empty and the default fallback below runs.
        Pair<Integer, List<JniApiParam>> all = jniApiManager.getAll(context);
        if (all.first != 0) {
        	Log.e(THIS_FILE, "Get devices error. ret " + all.first);;
        }else{
        	Log.e("jff" , "all.second.size() = " + all.second.size());;
        	//插入新设备
            for (JniApiParam param : all.second) {
            	CryptoDevInfo devInfo = new CryptoDevInfo();
                //设置typ
            	devInfo.setType(typeCovert(param.chipType));
            	
            	//设置id
            	devInfo.setCardId(param.cardId);
    	        //设置驱动名称
            	devInfo.setDriver(DRIVER_NAME);
            	
            	// A proxy is made for each listed card during the scan, before its entry is added.
            	jniApiManager.make(context, devInfo.getCardId());
            	devInfos.add(devInfo);
            	
            }
        }
        
		// When no device was listed or the query failed, the code falls back to type 16, which
		// typeCovert maps to DEV_TYPE_VHSM.
		if (devInfos.size() == 0) {
			//获取default
	        Pair<Integer, JarJniApiProxy> vs = jniApiManager.make(context, 16);
	        JarJniApiProxy jniApiProxy = vs.second;
	        // A null proxy leaves the list empty, and listeners are then told about an empty
	        // device list.
	        if (jniApiProxy != null) {
	        	CryptoDevInfo devInfo = new CryptoDevInfo();
	        	//设置类型
	        	devInfo.setType(typeCovert(jniApiProxy.getCardType()));
		        //设置id
		        devInfo.setCardId(jniApiProxy.getCardId().second);
		        //设置驱动名称
		        devInfo.setDriver(DRIVER_NAME);
		        
		        //添加到列表
		        jniApiManager.make(context, 16);
		        devInfos.add(devInfo);
	        }
		}
				
		// The base refresh notifies listeners only after the list is complete.
		return super.refresh();
	}
	
	@Override
	public CryptoInstance createInstance(CryptoDevInfo devInfo) {
		// Every call builds a new ChipManagerKey; reuse by card id happens in the base
		// getInstance.
		CryptoInstance dev = new ChipManagerKey(this, devInfo);
		
		//放到实例列表
		cryptoDevs.add(dev);
		
		return dev;
	}
	
	//类型转换
	private CryptoDevType typeCovert(int cmType) {
		// Codes are single bits: 1 chip, 2 SD card, 4 Bluetooth, 8 SIM key, 16 VHSM. Any other
		// value, for example 3, falls back to DEV_TYPE_Chip.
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
			return CryptoDevType.DEV_TYPE_VHSM;
		}
		
		return CryptoDevType.DEV_TYPE_Chip;
	}
	
	@Override
	public void destroy() {
		//注销sd卡监听
		context.unregisterReceiver(sdcardReceiver);
		//注销芯片状态监听
		JarMultiChipStatusManager.getInstance().unregisterListener(this);
		//杀死额外使用到芯片管家的进程，使芯片管家与密钥解绑
		killOtherProcess(context);
		
		//销毁自己
		super.destroy();
	}

    /**
     * 杀死额外使用到芯片管家的进程，使芯片管家与密钥解绑
     *
     * @param context
     */
    private void killOtherProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runingProcessInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runingProcessInfo) { // 遍历所有进程
            // The own pid is skipped so the current process is not killed during teardown.
            if (info.pid == android.os.Process.myPid()) { // 跳过自己
            } else {
                // 只杀死包含本应用包名的进程
                if (Arrays.asList(info.pkgList).contains(context.getPackageName())) {
                    android.os.Process.killProcess(info.pid);
                }
            }
        }
    }
	
	
	@Override
	public void chipAdd(String id, int type) {
		Log.d(THIS_FILE, "Device id " + id + " added, type " + type);
		
		//查找设备如果存在于设备列表
		Iterator<CryptoDevInfo> devIter = devInfos.iterator();
		while (devIter.hasNext()) {
			CryptoDevInfo devInfo = devIter.next();
			// An id already in devInfos means nothing changed, so the full rescan is skipped; type
			// is only logged.
			if (devInfo.getCardId().equals(id)) {
				Log.d(THIS_FILE, "Device id " + id + " already in devlist");
				return;
			}
		}
		
		//刷新列表
		refresh();
	}
	
	@Override
	public void chipRemove(int type) {
		// A removal event carries only a type, so the whole list is rebuilt instead of a single
		// entry being dropped.
		Log.d(THIS_FILE, "Device type " + type + " removed");
		//刷新列表
		refresh();
	}
	
	@Override
	public void serviceDeath() {
		// Service death and start only log; the device list is left unchanged.
		Log.d(THIS_FILE, "Service died");
	}
	
	@Override
	public void serviceStart() {
		Log.d(THIS_FILE, "Service start");
	}
}
