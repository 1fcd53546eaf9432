/*
 * Holds a RegisterInfo and sends its JSON under command 0x00 0x0b. A new Gson instance serializes
 * it on every getData or getDataLen call.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.google.gson.Gson;
import com.ralvalor.initvhsm.net.bean.RegisterInfo;

public class RegisterRequest extends Request {
    /***
     * 请求命令:管理员申请
     */
    public static final byte[] FLAG = new byte[]{0x0, 0xb};
    private RegisterInfo info;

    public RegisterRequest(RegisterInfo info) {
        this.info = info;
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        Gson gson = new Gson();
        String data = gson.toJson(info);
        return data.getBytes();
    }

    /**
     * info must not change between this call and getData in toBytes, because each call serializes
     * it again and the header length must equal the payload size.
     */
    @Override
    public int getDataLen() {
        Gson gson = new Gson();
        String data = gson.toJson(info);

        return data.getBytes().length;
    }
}
