/* Stand-in for XDJA's soft-crypto library: an SM2 public key (affine x, y). */
package com.ralvalor.xdjacrypto;

public class SM2PublicKey {
    public int bits;
    public byte[] x = new byte[32];
    public byte[] y = new byte[32];
}
