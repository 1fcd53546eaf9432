package com.ralvalor.initvhsm.net.bean.response;

/**
 * Response for flag 0x0014 that adds nothing to the base parse.
 */
public class VerifyCodeResponse  extends Response{
    public static final byte[] FLAG = new byte[]{0, 0x14};

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

}
