/*
 * Device-id request for command code 15 (0x0f), built like the other DeviceIdRequest subclasses.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class UnlockRequest extends DeviceIdRequest {
    /***
     * 请求命令:解锁
     */
    public static final byte[] FLAG = new byte[]{0x0, 15};

    public UnlockRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
