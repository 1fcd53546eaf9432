/*
 * Callback interface that lets listeners hear when a driver rebuilds its device list or adds or
 * removes a device; IDevDriver calls `onDriverRefreshed` and the one-argument add and remove
 * methods.
 */
package com.ralvalor.cryptodev.driver;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;

public interface DriverDevChangedListener {
    public void onDriverRefreshed(IDevDriver driver);

    public void onDriverDeviceAdded(CryptoDevInfo devInfo);

    public void onDriverDeviceRemoved(CryptoDevInfo devInfo);

    public void onDriverDeviceAdded(IDevDriver driver,
            CryptoDevType type, String deviceId);

    public void onDriverDeviceRemoved(IDevDriver driver,
            CryptoDevType type, String deviceId);
}
