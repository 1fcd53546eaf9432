/* Stand-in for XDJA's security-card library: an SM2 private key. */
package com.ralvalor.SafeKey;

public class XDJA_SM2_PRIKEY {
    public byte[] d = new byte[32];
}
