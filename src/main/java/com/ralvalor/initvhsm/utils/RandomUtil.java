/*
 * Returns len bytes from one shared SecureRandom; a len of 0 gives an empty array, and a negative
 * len throws.
 */
package com.ralvalor.initvhsm.utils;

import java.security.SecureRandom;

public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 获取指定长度的随机数
     */
    public static byte[] getRandomFromDevRandom(int len) {
        byte[] bytes = new byte[len];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
