/*
 * Immutable SDK settings fixed in the constructor; AirCertSdk.init stores the object, and the rest
 * of the SDK reads from it.
 */
package com.ralvalor.aircert.sdk.config;

/**
 * AirCert SDK 配置：设备类型、算法、证书类型、容器号、根证书（应用 assets 中的文件名）
 */
public class AirCertConfig {

    private final int cardType;
    private final int algType;
    private final String certType;
    private final int containerNum;
    /**
     * The root certificate name always comes from the constant, not from a constructor argument.
     */
    private final String rootCertName = AirCertConstant.ROOT_CERT_NAME;

    /**
     * @param cardType     设备类型 {@link AirCertConstant.DEV_TYPE}
     * @param algType      算法 {@link AirCertConstant.ALG_TYPE}
     * @param certType     证书类型 {@link AirCertConstant.CERT_TYPE}，单证时可为空（签名证书）
     * @param containerNum 容器号 0-6
     */
    public AirCertConfig(@AirCertConstant.DEV_TYPE int cardType, @AirCertConstant.ALG_TYPE int algType,
                         @AirCertConstant.CERT_TYPE String certType, int containerNum) {
        this.cardType = cardType;
        this.algType = algType;
        // A null certType becomes an empty string, so readers never see null; the tests pass an
        // empty string for the TF, SIM, VHSM and double-certificate setups.
        this.certType = certType == null ? "" : certType;
        this.containerNum = containerNum;
    }

    public int getCardType() {
        return cardType;
    }

    public int getAlgType() {
        return algType;
    }

    public String getCertType() {
        return certType;
    }

    public int getContainerNum() {
        return containerNum;
    }

    public String getRootCertName() {
        return rootCertName;
    }
}
