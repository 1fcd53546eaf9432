package com.ralvalor.initvhsm.net.bean;

/**
 * 人员信息
 */
public class Person {
}
