/*
 * Sends a person-info object, converted to JSON in the constructor, as the payload of the command
 * with flag 23. Request.toBytes adds the header.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.net.bean.PersonInfo;
import com.ralvalor.initvhsm.utils.GsonUtil;

public class PersonRegistRequest extends Request {


    /**
     * Written in decimal: 23 is 0x17.
     */
    public static final byte[] FLAG =  new byte[]{0x0, 23};
    private String request;

    public PersonRegistRequest(PersonInfo info) {
        request = GsonUtil.toString(info);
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
        return request.getBytes().length;
    }
}
