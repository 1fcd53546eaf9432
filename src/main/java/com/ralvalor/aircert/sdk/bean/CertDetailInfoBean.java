/*
 * Carries the details read from an installed certificate: issuer and subject names, algorithm,
 * version, validity, serial number and where the certificate is stored. Callers fill it through
 * the setters, except certId, which has no setter and is written in place.
 */
package com.ralvalor.aircert.sdk.bean;

import java.util.Date;

/**
 * 证书详情，certId 为证书所在 fid 的两个字节
 */
public class CertDetailInfoBean {

    private String issuerOrg;
    private String issuerCn;
    private String subjectOrg;
    private String subjectCn;
    private String alg;
    private int ver;
    /**
     * Fixed two-byte array that getCertId returns as is, so callers copy the fid bytes into it;
     * the test expects 00 2C for the certificate of container 0.
     */
    private final byte[] certId = new byte[2];
    private String indate;
    private Date notBefore;
    private Date notAfter;
    /**
     * Serial number in the form the tests compare against: BigInteger.toString(16), lowercase hex
     * without leading zeros.
     */
    private String sn;
    /**
     * Held as an int array, the same shape the card read calls in the tests take for an output
     * length.
     */
    private int[] certLen;

    public String getIssuerOrg() {
        return issuerOrg;
    }

    public void setIssuerOrg(String issuerOrg) {
        this.issuerOrg = issuerOrg;
    }

    public String getIssuerCn() {
        return issuerCn;
    }

    public void setIssuerCn(String issuerCn) {
        this.issuerCn = issuerCn;
    }

    public String getSubjectOrg() {
        return subjectOrg;
    }

    public void setSubjectOrg(String subjectOrg) {
        this.subjectOrg = subjectOrg;
    }

    public String getSubjectCn() {
        return subjectCn;
    }

    public void setSubjectCn(String subjectCn) {
        this.subjectCn = subjectCn;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public byte[] getCertId() {
        return certId;
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int[] getCertLen() {
        return certLen;
    }

    public void setCertLen(int[] certLen) {
        this.certLen = certLen;
    }
}
