/*
 * Response for flag 0x000C; isSuccess is true only when the payload is exactly the text "ok".
 */
package com.ralvalor.initvhsm.net.bean.response;

/**
 * 重新初始化应答
 */

public class ReInitApplyResponse extends Response {
    public static final byte[] FLAG = new byte[]{0,0x0C};
    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    public boolean isSuccess(){
        // Uses the platform default charset; data must already be set by a successful parse.
        if("ok".equals(new String(data))){
            return true;
        }else{
            return false;
        }
    }
}
