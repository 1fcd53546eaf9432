/*
 * Parses a flag 0x0018 reply carrying one certificate. After the base parse, the payload must be
 * the tag "cert", a 2-byte little-endian length and that many certificate bytes.
 */
package com.ralvalor.initvhsm.net.bean.response;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

public class GetSSLCertResponse extends Response {
    public static final byte[] FLAG = new byte[]{0, 24};
    private int clen;
    private byte[] cert;

    /**
     * Returns null until a parse has read a nonzero length.
     */
    public byte[] getCert() {
        if (clen == 0) {
            return null;
        } else {
            return cert;
        }
    }

    protected byte[] reallyFlag() {
        return FLAG;
    }

    public boolean parse(byte[] buffer) {
        boolean flag = super.parse(buffer);
        if (!flag) return false;

        Buffer b = new Buffer();
        b.write(this.data);

        try {
            byte[] tmp = b.readByteArray(4);
            if (!Arrays.equals("cert".getBytes(), tmp)) {
                this.errorCode = -10002;
                return false;
            } else {
                // Here the length is two bytes rather than four, so the certificate bytes start at
                // payload offset 6.
                this.clen = b.readShortLe();
                this.cert = b.readByteArray(this.clen);
                return true;
            }
        } catch (EOFException e) {
            e.printStackTrace();
            this.errorCode = -10002;
            return false;
        }

    }
}
