/*
 * Binding request body: device information plus a mobile number and a verification code.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 设备绑定
 */
public class BindPersonParas {
    public DeviceInformation device;
    public String mobile;
    public String code;
}
