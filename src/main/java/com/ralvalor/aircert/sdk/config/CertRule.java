/*
 * Labels for the single and double certificate rules; getDefault returns the double rule.
 */
package com.ralvalor.aircert.sdk.config;

public class CertRule {
    public static final String SINGLE = "单证";
    public static final String DOUBLE_CERT = "双证";
    public static String getDefault(){
        return DOUBLE_CERT;
    }
}
