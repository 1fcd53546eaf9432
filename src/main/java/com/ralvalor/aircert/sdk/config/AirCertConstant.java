/*
 * Holds the SDK's fixed settings: the root certificate asset name, device type codes, algorithm
 * codes, certificate type labels and the default PIN. The IntDef and StringDef annotations let
 * lint check that annotated arguments use only these values.
 */
package com.ralvalor.aircert.sdk.config;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

public final class AirCertConstant {
    public static final String ROOT_CERT_NAME = "root.cer";

    /**
     * Parameters marked DEV_TYPE are limited to the four codes below, and
     * DeviceWrapper.getDeviceCryType maps each one to a driver device type.
     */
    @IntDef({DEV_TYPE_CHIP, DEV_TYPE_TF_CARD, DEV_TYPE_SIM_CARD, DEV_TYPE_VHSM})
    public @interface DEV_TYPE {
    }

    // 设备类型：芯片
    public static final int DEV_TYPE_CHIP = 1;
    // tf卡
    public static final int DEV_TYPE_TF_CARD = 2;
    // sim卡
    public static final int DEV_TYPE_SIM_CARD = 3;
    // 网络虚拟服务加密机
    public static final int DEV_TYPE_VHSM = 4;

    /**
     * Only ALG_TYPE_SM2_DOUBLE makes CertHelper.getCertRule choose the double rule, and only
     * ALG_TYPE_RSA makes CertHelper.getAlgType return the RSA code.
     */
    @IntDef({ALG_TYPE_SM2, ALG_TYPE_SM2_DOUBLE , ALG_TYPE_RSA})
    public @interface ALG_TYPE{};

    /**
     * SM2单证
     */
    public static final int ALG_TYPE_SM2 = 1;

    /**
     * SM2双证
     */
    public static final int ALG_TYPE_SM2_DOUBLE = 2;

    /**
     * RSA
     */
    public static final int ALG_TYPE_RSA = 3;

    /**
     * Config values are compared to these labels with equals to choose which container file holds
     * the certificate.
     */
    @StringDef({CERT_TYPE_SIGNATURE, CERT_TYPE_ENCRYPTION})
    public @interface CERT_TYPE{}

    /*** 证书 类型 ***/
    public static final String CERT_TYPE_SIGNATURE = "签名证书";
    public static final String CERT_TYPE_ENCRYPTION = "加密证书";

    /***  PIN  格式： 111111 ***/
    public static final String PIN = "111111";
}
