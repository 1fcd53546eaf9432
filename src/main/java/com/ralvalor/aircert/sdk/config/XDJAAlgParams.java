/*
 * Algorithm identifiers: key algorithm OIDs, RSA key lengths, and the CA algorithm codes that
 * CertHelper.transAlgType returns ("1.0" for RSA, "2.0" otherwise).
 */
package com.ralvalor.aircert.sdk.config;

public class XDJAAlgParams {

    //加密算法类型
    public static final String OID_CURVE = "1.2.840.10045.2.1"; //ECC
    public static final String OID_RSA = "1.2.840.113549.1.1.1"; //RSA
    public static final String OID_SM2 = "1.2.156.10197.1.301";   //SM2

    //算法参数
    public static final int RSA_KEY_LEN_1024 = 1024; // RSA 1024
    public static final int RSA_KEY_LEN_2048 = 2048; // RSA 2048

    //CA算法类型标识
    public static final String CA_ALG_RSA = "1.0";
    public static final String CA_ALG_SM2 = "2.0";
}
