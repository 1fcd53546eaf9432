/* Stand-in for XDJA's security-card library: an RSA private key in CRT form. */
package com.ralvalor.SafeKey;

public class XDJA_RSA_PRIKEY {
    public int bits;
    public byte[] p = new byte[128];
    public byte[] q = new byte[128];
    public byte[] dp = new byte[128];
    public byte[] dq = new byte[128];
    public byte[] ce = new byte[128];
}
