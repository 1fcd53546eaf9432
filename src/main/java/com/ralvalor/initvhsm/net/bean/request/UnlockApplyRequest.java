/*
 * Device-id request whose command code is decimal 14 (0x0e). The header and payload come from
 * Request and DeviceIdRequest.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class UnlockApplyRequest extends DeviceIdRequest {
    /***
     * 请求命令:解锁申请
     */
    public static final byte[] FLAG = new byte[]{0x0, 14};

    private String deviceId;

    public UnlockApplyRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
