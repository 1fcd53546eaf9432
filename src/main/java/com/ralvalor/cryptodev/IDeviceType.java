/*
 * Exposes the Android string resource id naming a device type.
 */
package com.ralvalor.cryptodev;

/**
 * 设备类型名接口
 *
 */
public interface IDeviceType {
	public int getDeviceNameResourceId();
}
