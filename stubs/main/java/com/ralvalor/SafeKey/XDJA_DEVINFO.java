/* Stand-in for XDJA's security-card library: the device-info struct that JNIAPI fills. */
package com.ralvalor.SafeKey;

public class XDJA_DEVINFO {
    public byte[] cardid = new byte[32];
    public byte[] cosver = new byte[64];
    public int cardtype;
}
