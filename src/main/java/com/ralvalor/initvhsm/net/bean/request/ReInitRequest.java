/*
 * Device-id request sent with command 0x00 0x0d. Its payload is built like the other
 * DeviceIdRequest payloads.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class ReInitRequest extends DeviceIdRequest {

    /***
     * 请求命令:重新初始化
     */
    public static final byte[] FLAG = new byte[]{0x0, 0xd};

    public ReInitRequest(String deviceId) {
        super(deviceId);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
