/* Stand-in for XDJA's security-card library: a file description (FID, type, size, access rights). */
package com.ralvalor.SafeKey;

public class XDJA_FILE {
    public byte[] id = new byte[2];
    public byte type;
    public int room;
    public byte read_Acl;
    public byte write_Acl;
}
