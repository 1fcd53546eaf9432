/*
 * Device details sent in requests, holding only the serial number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 设备信息
 */
public class DeviceInformation {
    public String sn;
}
