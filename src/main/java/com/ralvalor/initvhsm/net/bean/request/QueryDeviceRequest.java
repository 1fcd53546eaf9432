/*
 * Builds the same "id" tag, one-byte length and id payload as DeviceIdRequest, but extends Request
 * directly. It uses command code 10 (0x0a).
 */
package com.ralvalor.initvhsm.net.bean.request;

import okio.Buffer;

public class QueryDeviceRequest extends Request {
    public static final byte[] FLAG = new byte[]{0x0, 10};
    private String deviceId;


    public QueryDeviceRequest(String deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        Buffer buffer=new Buffer();
        buffer.write("id".getBytes());
        buffer.writeByte((byte)deviceId.length());
        buffer.write(deviceId.getBytes());
        return buffer.readByteArray();
    }

    @Override
    public int getDataLen() {
        // The tag takes 2 bytes and the length takes 1, so id "dev01" gives 8.
        return 3 + deviceId.length();
    }
}
