/* Stand-in for XDJA's soft-crypto library: what GetCertInfo reads from a certificate. */
package com.ralvalor.xdjacrypto;

public class XCT_CERT_INFO {
    public byte[] pubkey = new byte[512];
    public int pubkey_len;
}
