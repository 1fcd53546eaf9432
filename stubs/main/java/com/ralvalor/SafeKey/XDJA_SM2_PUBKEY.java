/* Stand-in for XDJA's security-card library: an SM2 public key (affine x, y). */
package com.ralvalor.SafeKey;

public class XDJA_SM2_PUBKEY {
    public byte[] x = new byte[32];
    public byte[] y = new byte[32];
}
