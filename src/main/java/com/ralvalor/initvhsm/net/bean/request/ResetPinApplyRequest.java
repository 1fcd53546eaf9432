/*
 * Device-id request for command 0x00 0x15. The payload comes from DeviceIdRequest.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class ResetPinApplyRequest extends DeviceIdRequest {


    public static final byte[] FLAG = new byte[]{0, 0x15};
    private String deviceId;

    public ResetPinApplyRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
