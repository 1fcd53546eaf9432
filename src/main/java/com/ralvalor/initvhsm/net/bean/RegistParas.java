/*
 * Registration request body pairing device information with a person.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 注册：设备与人员
 */
public class RegistParas {
    public DeviceInformation device;
    public Person person;
}
