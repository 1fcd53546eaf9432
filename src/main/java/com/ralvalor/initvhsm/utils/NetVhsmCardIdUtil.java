/*
 * Derives the network virtual module card ID from a device ID.
 */
package com.ralvalor.initvhsm.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetVhsmCardIdUtil {

    /**
     * 网络虚拟模块卡号：设备ID的摘要，32位十六进制大写；设备ID为空时返回空串
     */
    public static String getCardId(String devId) {
        if (devId == null || devId.isEmpty()) {
            return "";
        }
        try {
            // MD5 yields 16 bytes, hence 32 uppercase hex digits; getBytes uses the platform
            // default charset, which must stay the same for IDs to match.
            byte[] digest = MessageDigest.getInstance("MD5").digest(devId.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
