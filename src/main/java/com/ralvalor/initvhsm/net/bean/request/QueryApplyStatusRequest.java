/*
 * Device-id request whose command code is decimal 17 (0x11). The payload is built by
 * DeviceIdRequest.
 */
package com.ralvalor.initvhsm.net.bean.request;

public class QueryApplyStatusRequest extends DeviceIdRequest {

    public QueryApplyStatusRequest(String deviceId){
        super(deviceId);
    }

    /***
     * 请求命令:查询申请状态
     */
    public static final byte[] FLAG = new byte[]{0x0, 17};


    @Override
    public byte[] getFlag() {
        return FLAG;
    }
}
