/*
 * Converts a verify-code object to JSON once, in the constructor, and sends it as the payload of
 * command code 20 (0x14). Request.toBytes frames it.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.net.bean.VerifyCodeInfo;
import com.ralvalor.initvhsm.utils.GsonUtil;

public class VerifyCodeRequest extends Request {


    public static final byte[] FLAG =  new byte[]{0x0, 20};
    private String request;

    public VerifyCodeRequest(VerifyCodeInfo codeInfo) {
        request = GsonUtil.toString(codeInfo);
    }

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        return request.getBytes();
    }

    @Override
    public int getDataLen() {
        // The length is counted in encoded bytes, matching what getData returns.
        return request.getBytes().length;
    }
}
