/*
 * Holds the pieces taken from an issued certificate string: the signature and encryption
 * certificates, the encryption key pair as a digital envelope, the project label, and an error
 * code for a failed split. The class only stores what its setters receive; nothing here parses or
 * checks the bytes.
 */
package com.ralvalor.aircert.sdk.cert;

/**
 * 签发的证书串拆分结果：签名证书、加密证书、加密密钥对（数字信封）、项目标识
 */
public class CertSKF {

    private int errorCode;
    private byte[] signCert;
    private byte[] enCodeCert;
    private byte[] keyPair;
    private String projectLabel;
    private int len;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public byte[] getSignCert() {
        return signCert;
    }

    public void setSignCert(byte[] signCert) {
        this.signCert = signCert;
    }

    public byte[] getEnCodeCert() {
        return enCodeCert;
    }

    public void setEnCodeCert(byte[] enCodeCert) {
        this.enCodeCert = enCodeCert;
    }

    public byte[] getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(byte[] keyPair) {
        this.keyPair = keyPair;
    }

    public String getProjectLabel() {
        return projectLabel;
    }

    public void setProjectLabel(String projectLabel) {
        this.projectLabel = projectLabel;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
