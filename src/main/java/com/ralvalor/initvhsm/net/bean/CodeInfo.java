/*
 * Request for a verification code, naming an id and a mobile number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 申请验证码
 */
public class CodeInfo {
    public String id;
    public String mobile;
}
