package com.ralvalor.aircert.sdk.cert;

import com.ralvalor.cryptodev.CryptoDevType;

/**
 * P10 证书请求：密钥对在设备容器中产生，请求由设备签名
 */
public abstract class PKCS10Utils {

    /**
     * @param type         设备类型
     * @param containerNum 容器号
     * @param dn           证书主题
     * @param isApplyCert  是否先在容器中产生密钥对
     * @return Base64 编码的 P10；设备出错时为 "errorCode" 加错误描述
     */
    public abstract String getP10RequestBC(CryptoDevType type, int containerNum, String dn, boolean isApplyCert);
}
