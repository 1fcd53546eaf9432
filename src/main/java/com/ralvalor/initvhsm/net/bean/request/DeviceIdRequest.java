/*
 * Base for commands whose only payload is a device id, sent as the tag "id", a one-byte length and
 * the id bytes. Subclasses supply only the command flag.
 */
package com.ralvalor.initvhsm.net.bean.request;

import okio.Buffer;

public  abstract class DeviceIdRequest extends Request {
    protected String deviceId;

    public DeviceIdRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public byte[] getData() {
        Buffer buffer = new Buffer();
        buffer.write("id".getBytes());
        buffer.writeByte((byte) deviceId.length());
        buffer.write(deviceId.getBytes());
        return buffer.readByteArray();
    }

    @Override
    public int getDataLen() {
        // The tag takes 2 bytes and the length takes 1, so id "ab12" gives 7.
        return 3 + deviceId.length();
    }


}
