/*
 * Parses a flag 0x0019 reply whose payload is the 3-byte tag "tag", a one-byte length and that
 * many bytes, which getTag returns.
 */
package com.ralvalor.initvhsm.net.bean.response;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

public class SendRResponse extends Response {

    public static final byte[] FLAG = new byte[]{(byte) 0x00, 0x19};

    private int tlen;
    private byte[] tag;

    /**
     * Returns null before a successful parse, and also when the length byte was 0.
     */
    public byte[] getTag() {
        if (tlen == 0) {
            return null;
        } else {
            return tag;
        }
    }

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    @Override
    public boolean parse(byte[] bytes) {
        boolean superResult = super.parse(bytes);
        if (!superResult) return false;

        Buffer b = new Buffer();
        b.write(data);

        try {
            byte[] tmp;
            tmp = b.readByteArray(3);
            if (!Arrays.equals("tag".getBytes(), tmp)) {
                errorCode = -10002;
                return false;
            }
            // Masking with 0xff reads the length as unsigned, from 0 to 255, so the byte 0xC8
            // gives 200 rather than -56.
            tlen = b.readByte() & 0xff;
            // A tag shorter than tlen throws EOFException, which is reported as -10002.
            tag = b.readByteArray(tlen);

            return true;
        } catch (EOFException e) {
            e.printStackTrace();
            errorCode = -10002;
            return false;
        }

    }
}
