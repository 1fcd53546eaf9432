/*
 * Request to check a verification code for an id and a mobile number.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 验证验证码
 */
public class VerifyCodeInfo {
    public String id;
    public String mobile;
    public String code;
}
