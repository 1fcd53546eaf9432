/*
 * Pairs an applied business type with its status, both integers.
 */
package com.ralvalor.initvhsm.net.bean;

/**
 * 申请业务及其状态
 */
public class TypeStatus {
    public int type;
    public int status;
}
