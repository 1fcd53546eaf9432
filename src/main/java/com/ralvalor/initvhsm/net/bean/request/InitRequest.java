/*
 * Device-id request for command 0x00 0x01. The payload layout comes from DeviceIdRequest.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class InitRequest extends DeviceIdRequest {
    /***
     * 请求命令:申请初始化
     */
    public static final byte[] FLAG = new byte[]{0x0, 0x01};

    public InitRequest(String deviceId) {
        super(deviceId);

    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

}
