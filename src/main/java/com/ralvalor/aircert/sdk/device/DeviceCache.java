/*
 * A process-wide, lazily created singleton that keeps the first device info returned by
 * DeviceWrapper.getCurrentDevInfo. Later callers skip both the lookup and the scan wait. Once the
 * value is set, every later call returns it unchanged.
 */
package com.ralvalor.aircert.sdk.device;

import com.ralvalor.cryptodev.CryptoDevInfo;

public class DeviceCache {

    private static DeviceCache sInstance;

    private CryptoDevInfo cacheCryptoDevInfo;

    private DeviceCache() {

    }

    public static DeviceCache getsInstance (){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if(null == sInstance){
            synchronized (DeviceCache.class){
                if(null == sInstance) {
                    sInstance = new DeviceCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 用户缓存cardinfo信息
     * 用于sdk获取卡信息
     * 但 需要防止sdk用户拔插 需要监听卡状态，用户拔卡时需要删除cache
     */
    public CryptoDevInfo getCacheCryptoDevInfo () {
        // A failed lookup is not cached, so the next call tries again. The throw means callers see
        // a missing device as an exception, not as null.
        if (cacheCryptoDevInfo == null) {
            cacheCryptoDevInfo = DeviceWrapper.getCurrentDevInfo();
            if (cacheCryptoDevInfo == null) {
                throw new NullPointerException("cardNum null");
            }
        }
        return cacheCryptoDevInfo;
    }
}
