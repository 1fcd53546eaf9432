/* Stand-in for XDJA's soft-crypto library: an SM2 signature (r, s). */
package com.ralvalor.xdjacrypto;

public class SM2Signature {
    public byte[] r = new byte[32];
    public byte[] s = new byte[32];
}
