/*
 * Response for flag 0x0012 that adds nothing to the base parse, so its payload stays in the
 * inherited data field.
 */
package com.ralvalor.initvhsm.net.bean.response;

public class GetCodeReponse extends com.ralvalor.initvhsm.net.bean.response.Response {

    public static final byte[] FLAG = new byte[]{0x00, 0x12};

    @Override
    protected byte[] reallyFlag () {
        return FLAG;
    }
}
