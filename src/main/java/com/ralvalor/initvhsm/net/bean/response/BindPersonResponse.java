/*
 * Response for flag 0x0013; the base class's header and flag checks are all the parsing it does.
 */
package com.ralvalor.initvhsm.net.bean.response;

public class BindPersonResponse extends Response {

    public static final byte[] FLAG = new byte[]{0x00,0x13};

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }
}
