/* Stand-in for XDJA's soft-crypto library: an RSA public key, modulus right-aligned in m. */
package com.ralvalor.xdjacrypto;

public class XDJA_RSA_PUBKEY {
    public int bits;
    public int e;
    public byte[] m = new byte[256];
}
