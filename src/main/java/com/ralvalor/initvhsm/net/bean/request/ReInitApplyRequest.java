/*
 * Device-id request for command 0x00 0x0c. Header and payload are inherited.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class ReInitApplyRequest extends DeviceIdRequest {
    /**
     * 重新初始化申请
     */
    public static final byte[] FLAG = new byte[]{0x0, 0xc};


    public ReInitApplyRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
