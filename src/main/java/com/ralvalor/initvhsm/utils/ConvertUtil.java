/*
 * Reads a little-endian int from the first four bytes, so 10 00 00 00 gives 16.
 */
package com.ralvalor.initvhsm.utils;

public class ConvertUtil {

    /**
     * 4字节小端序转int
     */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
