/*
 * Serializes person-binding parameters to JSON once, at construction, and sends them as the
 * payload of command 0x00 0x13. Request.toBytes adds the header.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.net.bean.BindPersonParas;
import com.ralvalor.initvhsm.utils.GsonUtil;

public class BindPersonRequest extends Request {
    public static final byte[] FLAG = new byte[]{0x0, 0x13};
    private String req;

    public BindPersonRequest(BindPersonParas personInfo) {
        // req is a String, so later changes to personInfo do not reach the payload.
        req =  GsonUtil.toString(personInfo);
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
        return req.getBytes().length;
    }
}
