package com.ralvalor.cryptodev;

/**
 * 设备状态监听器
 */
public interface DeviceListener {

    /**
     * 设备添加
     *
     * @param deviceId     设备Id
     * @param devType {@link CryptoDevType}
     * @param cardId    卡Id(可为空)
     */
    public void onDeviceAdded(String deviceId, CryptoDevType devType, String cardId);

    /**
     * 设备移除
     *
     * @param deviceId 设备Id
     * @param devType  {@link CryptoDevType}
     * @param cardId    卡Id(可为空)
     */
    public void onDeviceRemoved(String deviceId, CryptoDevType devType, String cardId);
}
