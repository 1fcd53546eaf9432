/*
 * Keeps one process-wide SDK object that holds the application Context and the chosen
 * AirCertConfig, and connects the SDK to CryptoDevManager by registering a chip-manager driver.
 * init must run before anything reads getContext, such as DeviceUtil, which uses it directly.
 */
package com.ralvalor.aircert.sdk;

import android.content.Context;

import com.ralvalor.aircert.sdk.config.AirCertConfig;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;

/**
 * AirCert SDK 入口：保存应用的 Context 与配置，并接入 cryptodev（芯片管家驱动）
 */
public class AirCertSdk {

    private static AirCertSdk sInstance;

    private Context context;
    private AirCertConfig airCertConfig;

    private AirCertSdk() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static AirCertSdk getsInstance() {
        if (null == sInstance) {
            synchronized (AirCertSdk.class) {
                if (null == sInstance) {
                    sInstance = new AirCertSdk();
                }
            }
        }
        return sInstance;
    }

    /**
     * 启动 SDK：设备操作经由 CryptoDevManager 的 ChipManagerDriver
     *
     * @param context 应用 Context
     * @param config  SDK 配置
     */
    public void init(Context context, AirCertConfig config) {
        // The application Context is kept instead of the one passed, so the singleton never holds
        // a shorter-lived Context.
        this.context = context.getApplicationContext();
        this.airCertConfig = config;
        CryptoDevManager manager = CryptoDevManager.getInstance();
        manager.setContext(this.context);
        // Each call registers a new driver; the registration runs on the manager's handler thread,
        // which is why the tests idle its looper after init.
        manager.registerDriver(new ChipManagerDriver());
    }

    public Context getContext() {
        return context;
    }

    public AirCertConfig getAirCertConfig() {
        return airCertConfig;
    }
}
