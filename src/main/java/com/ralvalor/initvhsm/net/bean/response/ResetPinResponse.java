/*
 * Parses a flag 0x0016 reply whose payload is the tag "wbox", a 4-byte little-endian length and
 * that many bytes, which getWbox returns. Apart from the flag, the parse is the same as in
 * UnlockResponse.
 */
package com.ralvalor.initvhsm.net.bean.response;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

public class ResetPinResponse extends Response{
    public static final byte[] FLAG = new byte[]{0,0x16};

    private int wboxLen = 0;
    private byte[] wbox = null;

    /**
     * Returns null before a successful parse, and also when the declared length was 0.
     */
    public byte[] getWbox(){
        if(wboxLen == 0){
            return null;
        }else{
            return wbox;
        }
    }

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    @Override
    public boolean parse(byte[] buffer) {
        boolean flag = super.parse(buffer);

        if(!flag)return flag;

        Buffer buf = new Buffer();
        buf.write(data);

        try {
            byte[] tmp = buf.readByteArray(4);
            if(!Arrays.equals("wbox".getBytes(),tmp)){
                errorCode = -10002;
                return false;
            }
            // A declared length larger than the remaining payload throws EOFException, which is
            // reported as -10002.
            wboxLen = buf.readIntLe();
            wbox = buf.readByteArray(wboxLen);

            return true;
        } catch (EOFException e) {
            e.printStackTrace();
            errorCode = -10002;
            return false;
        }
    }
}
