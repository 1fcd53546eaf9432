/*
 * Base class for device drivers. It keeps the device descriptors a driver has found, the device
 * instances it has handed out, and the listeners to notify when the list changes. Subclasses fill
 * devInfos in init or refresh and build instances in createInstance. getInstance reuses an
 * instance whose card id matches and otherwise creates one, calling addRef either way. The base
 * refresh only notifies listeners, so an overriding driver rebuilds its list first and then calls
 * it.
 */
package com.ralvalor.cryptodev.driver;

import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.devapi.CryptoInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class IDevDriver {
	private static final String THIS_FILE = "IDevDriver";
	
	protected Vector<CryptoDevInfo> devInfos = new Vector<CryptoDevInfo>();
	protected ArrayList<CryptoInstance> cryptoDevs = new ArrayList<CryptoInstance>();
	
	//设备改变监听器
	protected ArrayList<DriverDevChangedListener> devChangedListeners = new ArrayList<DriverDevChangedListener>();
	
	//返回驱动名
	public abstract String getDriverName();
	
	//初始化
	public abstract int init();
	
	//刷新
	public int refresh() {
		//通知监听器
		for (DriverDevChangedListener listener : devChangedListeners) {
			// Listeners run one after another on the caller's thread, in the order they were
			// registered.
			listener.onDevChanged(this);
		}
		
		return 0;
	}
	
	/**
	 * 创建某个设备实例
	 * @param devInfo
	 * @return
	 */
	public abstract CryptoInstance createInstance(CryptoDevInfo devInfo);
	
	/**
	 * 注册设备改变监听器
	 * @param listener
	 */
	public final void registerDevChangedListener(DriverDevChangedListener listener) {
		devChangedListeners.add(listener);
	}
	
	/**
	 * 取消注册设备改变监听器
	 * @param listener
	 */
	public final void unregisterDevChangedListener(DriverDevChangedListener listener) {
		devChangedListeners.remove(listener);
	}
	
	
	/**
	 * 销毁自己
	 */
	public void destroy(){
		//清空设备列表
		devInfos.clear();
		
		//销毁创建出来的所有instance
		for (CryptoInstance cryptoDev : cryptoDevs) {
			cryptoDev.close();
		}
		cryptoDevs.clear();
	}
	
	/**
	 * 获取设备列表
	 * @return
	 */
	public List<CryptoDevInfo> getDevList() {
		// Returns the live vector itself, so callers see later refreshes and clears.
		return devInfos;
	}
	
	/**
	 * 获取正在使用的cryptoDev
	 * 
	 * @return
	 */
	public List<CryptoInstance> getCryptoList(){
		return cryptoDevs;
	}
	/**
	 * 获取某个设备实例
	 * @param devInfo
	 * @return
	 */
	public CryptoInstance getInstance(CryptoDevInfo devInfo) {
		Log.d(THIS_FILE, "Try to get instance " + devInfo);
		
		//尝试查找有没有这个设备的实例
		for (CryptoInstance dev : cryptoDevs) {
			// 如果在，则返回
			if (devInfo.getCardId().equals(dev.getDevInfo().getCardId())) {
				Log.d(THIS_FILE, "Instance already created. Just add ref and return it ");
				dev.addRef();
				return dev;
			}
		}
		
		Log.d(THIS_FILE, "Need to create new instance");
		//如果没有这个设备的实例，那么创建
		CryptoInstance dev = createInstance(devInfo);
		
		// If createInstance gives null, the caller gets null and no reference is added.
		if (dev != null) {
			dev.addRef();
		}
		
		return dev;
	}
	
}
