/*
 * Rejects an application for a device under command 0x00 0x1a. The payload is the "id" tag, a
 * one-byte length and the id, then the "type" tag, a length byte of 4 and the apply type as a
 * 4-byte integer.
 */
package com.ralvalor.initvhsm.net.bean.request;

import okio.Buffer;

public class RejectRequest extends Request {
    public static final byte[] FLAG = new byte[]{0x0, 0x1a};
    private String id;
    private int applyType;

    public RejectRequest(String deviceId, int applyType) {
        id = deviceId;
        this.applyType = applyType;
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {

        Buffer buffer = new Buffer();
        buffer.write("id".getBytes());
        buffer.writeByte((byte) id.length());
        buffer.write(id.getBytes());

        buffer.write("type".getBytes());
        buffer.writeByte((byte) 4);
        // Okio's writeInt is big-endian, unlike the little-endian length field in the header.
        buffer.writeInt(applyType);
        return buffer.readByteArray();
    }

    /**
     * For id "ab" this gives 3 + 2 + 4 + 1 + 4 = 14 bytes.
     */
    @Override
    public int getDataLen() {
        //"id" + id len + id + "type" + type len + type
        return 3 + id.length()  + 4 + 1 + 4;
    }
}
