/*
 * Certificate type labels, the same strings as AirCertConstant's CERT_TYPE values; getDefault
 * returns signing.
 */
package com.ralvalor.aircert.sdk.config;

public class CertType {
    public static final String SIGNING = "签名证书";
    public static final String ENCRYPT = "加密证书";
    public static String getDefault(){
        return SIGNING;
    }
}
