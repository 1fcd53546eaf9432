/*
 * Algorithm name strings; getDefault gives SM2, CertHelper's fallback.
 */
package com.ralvalor.aircert.sdk.config;

public class AlgType {
    public static final String SM2 = "SM2";
    public static final String RSA = "RSA";
    public static String getDefault(){
        return SM2;
    }
}
