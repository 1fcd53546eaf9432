/*
 * Device-id request sent with command 0x00 0x16. The layout is inherited from DeviceIdRequest.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class ResetPinRequest extends DeviceIdRequest {
    public static final byte[] FLAG = new byte[]{0, 0x16};

    public ResetPinRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
