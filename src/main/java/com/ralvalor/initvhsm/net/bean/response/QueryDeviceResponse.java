/*
 * Response for flag 0x000A. After the base parse succeeds, it decodes the payload as a JSON
 * DeviceInfo into the public deviceInfo field.
 */
package com.ralvalor.initvhsm.net.bean.response;

import com.google.gson.Gson;
import com.ralvalor.initvhsm.net.bean.DeviceInfo;

public class QueryDeviceResponse extends Response {
    public static final byte[] FLAG = new byte[]{0, 0x0A};
    public DeviceInfo deviceInfo;

    protected byte[] reallyFlag() {
        return FLAG;
    }

    public boolean parse(byte[] buffer) {
        boolean flag = super.parse(buffer);
        if (!flag) {
            return false;
        } else {
            try {
                Gson gson = new Gson();
                this.deviceInfo = gson.fromJson(new String(super.data), DeviceInfo.class);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
