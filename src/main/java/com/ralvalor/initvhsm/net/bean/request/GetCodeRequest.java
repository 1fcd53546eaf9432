/*
 * Converts a code-info object to JSON once, in the constructor, and sends it as the payload of
 * command 0x00 0x12. Request.toBytes frames it.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.net.bean.CodeInfo;
import com.ralvalor.initvhsm.utils.GsonUtil;

public class GetCodeRequest extends Request {

    public static final byte[] FLAG = new byte[]{0x0, 0x12};
    private String request;

    public GetCodeRequest(CodeInfo codeInfo) {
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
        // The length comes from the same getBytes() encoding as getData, so the header field
        // matches the payload.
        return request.getBytes().length;
    }
}
