/*
 * Frames each command as "vhsm", a 2-byte command flag, 4 version bytes, a 4-byte serial number, a
 * 4-byte little-endian payload length and then the payload. Subclasses supply the flag, the
 * payload and its length. The fixed header is 18 bytes.
 */
package com.ralvalor.initvhsm.net.bean.request;

import com.ralvalor.initvhsm.utils.RandomUtil;

import okio.Buffer;

public abstract class Request {

    public static final byte[] REQUEST_HEAD_FLAG = "vhsm".getBytes();
    public static final byte[] VERSION = new byte[]{0x10, 0x00, 0, 1};

    public abstract byte[] getFlag();

    public abstract byte[] getData();


    public abstract int getDataLen();

    public byte[] toBytes() {
        Buffer buffer = new Buffer();
        buffer.write(REQUEST_HEAD_FLAG);//请求头
        buffer.write(getFlag());//请求命令
        buffer.write(VERSION);//版本信息
        buffer.write(getSeriesNumber());//序列号
        buffer.writeIntLe(getDataLen());//数据总长度
        buffer.write(getData());//请求数据
        return buffer.readByteArray();
    }
    /**
     * Writes the given bytes in place of getData and takes the length from encData.length rather
     * than getDataLen, so the length field matches the bytes sent.
     */
    public byte[] toBytesUseEncData(byte[] encData) {
        Buffer buffer = new Buffer();
        buffer.write(REQUEST_HEAD_FLAG);//请求头
        buffer.write(getFlag());//请求命令
        buffer.write(VERSION);//版本信息
        buffer.write(getSeriesNumber());//序列号
        buffer.writeIntLe(encData.length);//数据总长度
        buffer.write(encData);//请求数据
        return buffer.readByteArray();
    }

    /***
     * 序列号
     */
    private byte[] seriesNumber;

    /**
     * Generated on first use and then kept, so every framing of the same object carries the same 4
     * random bytes.
     */
    public byte[] getSeriesNumber() {
        if (seriesNumber == null) {
            seriesNumber = genSeriesNumber();
        }
        return seriesNumber;
    }

    private byte[] genSeriesNumber() {
        byte[] bytes = RandomUtil.getRandomFromDevRandom(4);
        return bytes;
    }
}
