/*
 * Stand-in for XDJA's chip-manager client: what JarJniApiProxyExtra.importCert puts into a
 * container: the PIN that opens it, and one certificate, or for the SM2 double certificate the
 * signing and exchange certificates with the exchange key pair enveloped to the signing key
 * (the SKF ENVELOPEDKEYBLOB layout of com.dalrolio.EnvelopedKeyBlob).
 */
package com.ralvalor.multichip.param;

public class CertBean {
    public final int role;
    public final String pin;
    public final int container;
    public final boolean rsa;
    public final byte[] signCert;
    public final byte[] encCert;
    public final byte[] encKeyPair;

    private CertBean(int role, String pin, int container, boolean rsa, byte[] signCert, byte[] encCert, byte[] encKeyPair) {
        this.role = role;
        this.pin = pin;
        this.container = container;
        this.rsa = rsa;
        this.signCert = signCert;
        this.encCert = encCert;
        this.encKeyPair = encKeyPair;
    }

    public static CertBean createSingleRSASignCert(int role, String pin, int container, byte[] cert) {
        return new CertBean(role, pin, container, true, cert, null, null);
    }

    public static CertBean createSingleRSAExchangeCert(int role, String pin, int container, byte[] cert) {
        return new CertBean(role, pin, container, true, null, cert, null);
    }

    public static CertBean createSingleSM2SignCert(int role, String pin, int container, byte[] cert) {
        return new CertBean(role, pin, container, false, cert, null, null);
    }

    public static CertBean createSingleSM2ExchangeCert(int role, String pin, int container, byte[] cert) {
        return new CertBean(role, pin, container, false, null, cert, null);
    }

    public static CertBean createDoubleSM2CertSkf(int role, String pin, int container, byte[] signCert,
                                                  byte[] encCert, byte[] encKeyPair) {
        return new CertBean(role, pin, container, false, signCert, encCert, encKeyPair);
    }
}
