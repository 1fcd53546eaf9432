/*
 * User registration details holding only the device serial number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 用户注册信息
 */
public class PersonInfo {
    public String deviceSn;
}
