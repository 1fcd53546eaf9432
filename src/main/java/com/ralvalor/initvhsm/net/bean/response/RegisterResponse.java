/*
 * Response for flag 0x000B; success means the payload is exactly "ok". NewRegisterResponse uses
 * the same flag.
 */
package com.ralvalor.initvhsm.net.bean.response;

public class RegisterResponse extends Response {

    public static final byte[] FLAG = new byte[]{0,0x0B};
    public boolean isSuccess(){

        // Decodes with the platform default charset, so any other payload, including an empty one,
        // gives false.
        if("ok".equals(new String(data))){
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }
}
