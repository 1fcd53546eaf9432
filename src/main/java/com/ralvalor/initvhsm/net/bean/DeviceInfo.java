/*
 * Server-side device record holding only its serial number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 服务器上的设备
 */
public class DeviceInfo {
    public String sn;
}
