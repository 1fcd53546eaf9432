/*
 * Registration information holding only a serial number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 注册信息
 */
public class RegisterInfo {
    public String sn;
}
