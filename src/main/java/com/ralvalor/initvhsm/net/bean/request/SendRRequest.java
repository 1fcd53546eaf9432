/*
 * Sends a byte array tagged "R" under command 0x00 0x19. Its length is written as a 4-byte
 * little-endian integer before the bytes.
 */
package com.ralvalor.initvhsm.net.bean.request;

import okio.Buffer;

public class SendRRequest extends Request {

    public static final byte[] FLAG = new byte[]{0, 0x19};
    private byte[] R;

    public SendRRequest(byte[] r) {
        R = r;
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        Buffer buffer = new Buffer();
        buffer.write("R".getBytes());//字段名
        buffer.writeIntLe(R.length);//R长度
        buffer.write(R);
        return buffer.readByteArray();
    }

    @Override
    public int getDataLen() {
        // The tag takes 1 byte and the length takes 4, so a 16-byte R gives 21.
        return  5 + R.length;
    }
}
