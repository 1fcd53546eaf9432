/*
 * Turns registration parameters into JSON at construction and sends them with command 0x00 0x0b,
 * the same flag that RegisterRequest uses.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.net.bean.RegistParas;
import com.ralvalor.initvhsm.utils.GsonUtil;

public class NewRegisterRequest extends Request {
    /***
     * 请求命令:管理员申请
     */
    public static final byte[] FLAG = new byte[]{0x0, 0xb};
    private String req;

    public NewRegisterRequest(RegistParas registParas) {
        req = GsonUtil.toString(registParas);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        return req.getBytes();
    }

    @Override
    public int getDataLen() {
        // The length is counted in encoded bytes, not characters, so it matches getData.
        return req.getBytes().length;
    }
}
