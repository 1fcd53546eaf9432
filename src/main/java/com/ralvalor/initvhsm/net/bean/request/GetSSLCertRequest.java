/*
 * Asks for a certificate with command 0x00 0x18 and no payload. toBytes is overridden to emit only
 * the header, whose length field is 0.
 */
package com.ralvalor.initvhsm.net.bean.request;

import okio.Buffer;

public class GetSSLCertRequest extends Request {

    public static final byte[] FLAG =  new byte[]{0, 0x18};

    @Override
    public byte[] getFlag() {
        return FLAG;
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    @Override
    public int getDataLen() {
        return 0;
    }

    /**
     * The header has the same layout as in Request.toBytes, 4 + 2 + 4 + 4 + 4 = 18 bytes, and no
     * data block follows it.
     */
    @Override
    public byte[] toBytes() {
        Buffer buffer = new Buffer();
        buffer.write(REQUEST_HEAD_FLAG);//请求头
        buffer.write(getFlag());//请求命令
        buffer.write(VERSION);//版本信息
        buffer.write(getSeriesNumber());//序列号
        buffer.writeIntLe(getDataLen());//数据总长度
        return buffer.readByteArray();
    }
}
