/*
 * Base for every reply: parse checks the frame and leaves its payload in data, while each subclass
 * supplies its expected 2-byte flag through reallyFlag and often decodes data further after
 * calling super.parse. A frame is "VHSM", a 2-byte flag, a 4-byte version, a 4-byte series number,
 * a 4-byte little-endian payload length, then the payload. Each failure returns false and sets
 * errorCode. A payload that is exactly "error" plus a 4-byte little-endian code counts as a
 * failure, and its code is copied into errorCode.
 */
package com.ralvalor.initvhsm.net.bean.response;

import com.ralvalor.initvhsm.utils.ConvertUtil;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

/**
 * 应答
 */
public abstract class Response {
    public static final byte[] HEAD = "VHSM".getBytes();
    public static final byte[] ERROR = "error".getBytes();
    public byte[] flag;
    public byte[] version;
    public byte[] seriesNumber;
    public int dataLen;
    public byte[] data;

    /**
     * Five bytes of "error" plus a 4-byte code.
     */
    public static final int ERROR_LEN = 9;

    /**
     * Stays -1 until a failure sets it; a successful parse never changes it.
     */
    public int errorCode = -1;

    protected abstract byte[] reallyFlag();

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获得报文中间的缓存
     */
    public byte[] getOnlyData(byte[] buffer) {
        byte[] result;

        if (buffer == null || buffer.length == 0) {
            return null;
        }

        try {
            // Offset 14 skips head 4, flag 2, version 4 and series number 4; bytes 14 to 17 are
            // turned into the payload length by ConvertUtil.bytesToInt.
            int start = 14, end = start + 4;
            byte[] lenBytes = Arrays.copyOfRange(buffer, start, end);
            int len = ConvertUtil.bytesToInt(lenBytes);
            start = end;
            end += len;

            result = Arrays.copyOfRange(buffer, start, end);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public boolean parse(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            errorCode = -10005;
            return false;
        }
        Buffer b = new Buffer();

        b.write(buffer);
        try {
            byte[] head = b.readByteArray(HEAD.length);

            if (!Arrays.equals(head, HEAD)) {
                errorCode = -10002;
                return false;
            }

            flag = b.readByteArray(2);
            // Comparing against reallyFlag rejects, with -10002, a frame whose flag belongs to
            // another response type.
            if (!Arrays.equals(flag, reallyFlag())) {
                errorCode = -10002;
                return false;
            }

            version = b.readByteArray(4);
            seriesNumber = b.readByteArray(4);

            dataLen = b.readIntLe();
            // A declared length larger than the bytes left is refused with -10001 before any
            // payload is read.
            if (dataLen > b.size()) {
                errorCode = -10001;
                return false;
            }

            data = b.readByteArray(dataLen);

            // 测试Error 消息
            if (dataLen == ERROR_LEN && Arrays.equals(Arrays.copyOf(data, ERROR.length), ERROR)) {
                // For example, the bytes "error" followed by 01 00 00 00 set errorCode to 1.
                Buffer eb = new Buffer();
                eb.write(data);
                eb.readByteArray(ERROR.length);// 把前部分去掉
                errorCode = eb.readIntLe();
                return false;
            }


        } catch (EOFException e) {
            // Frames cut off before or inside the fixed header reach here as -10001.
            e.printStackTrace();
            errorCode = -10001;
            return false;
        }

        // Any bytes after the declared payload are ignored.
        return true;
    }

}
