/*
 * Parses a flag 0x001B reply whose payload carries IMEI strings. After the base parse succeeds,
 * the payload must be the tag "imei", then a 4-byte little-endian length, then that many bytes.
 * getAllIMEIs splits those bytes on "&&".
 */
package com.ralvalor.initvhsm.net.bean.response;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

public class GetIMEIResponse extends Response {
    public static final byte[] FLAG = new byte[]{0, 27};
    private int ilen;
    private byte[] imeiBytes;

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    /**
     * Returns null when ilen is 0, which is also the case before any successful parse; for
     * example, bytes "111&&222" yield two entries.
     */
    public String[] getAllIMEIs(){
        if(ilen == 0){
            return null;
        }else{
            String imeiString = new String(imeiBytes);
            return imeiString.split("&&");
        }
    }

    @Override
    public boolean parse(byte[] buffer) {
        boolean flag = super.parse(buffer);

        if(!flag)return flag;

        Buffer buf = new Buffer();
        buf.write(data);

        try {
            // A payload shorter than 4 bytes, or shorter than its declared length, throws
            // EOFException and is reported as -10002, the same code as a wrong tag.
            byte[] tmp = buf.readByteArray(4);
            if(!Arrays.equals("imei".getBytes(),tmp)){
                errorCode = -10002;
                return false;
            }
            ilen = buf.readIntLe();
            imeiBytes = buf.readByteArray(ilen);

            return true;
        } catch (EOFException e) {
            e.printStackTrace();
            errorCode = -10002;
            return false;
        }
    }
}
