/*
 * Encrypts and decrypts session data with SM4 under key r, adding PKCS#7 padding before encryption
 * and stripping it after decryption. Each method returns a code and the data; the data is null
 * whenever the code is not 0.
 */
package com.ralvalor.initvhsm.utils;

import android.util.Pair;

import com.ralvalor.crypto.XDJACrypto;

import java.util.Arrays;

/**
 * 会话数据加解密：以随机数r为密钥的SM4-ECB，PKCS#7填充
 */
public class EncDecData {

    private static final int BLOCK = 16;
    public static final int E_CRYPT = -10006;

    public static Pair<Integer, byte[]> encData(byte[] r, byte[] plain) {
        // Always pads 1 to 16 bytes: 5 bytes of input get 11 bytes of 0x0B, and 16 bytes get a
        // whole block of 0x10.
        int pad = BLOCK - plain.length % BLOCK;
        byte[] in = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(in, plain.length, in.length, (byte) pad);
        byte[] out = new byte[in.length];
        int ret = XDJACrypto.getInstance().SM4(r, 1, in, in.length, out, null);
        return ret == 0 ? Pair.create(0, out) : Pair.create(ret, null);
    }

    public static Pair<Integer, byte[]> decData(byte[] r, byte[] cipher) {
        if (cipher == null || cipher.length == 0 || cipher.length % BLOCK != 0) {
            return Pair.create(E_CRYPT, null);
        }
        byte[] out = new byte[cipher.length];
        int ret = XDJACrypto.getInstance().SM4(r, 0, cipher, cipher.length, out, null);
        if (ret != 0) {
            return Pair.create(ret, null);
        }
        // The byte is read as signed, so a last byte of 0x80 or more is negative and gets
        // rejected.
        int pad = out[out.length - 1];
        if (pad < 1 || pad > BLOCK) {
            return Pair.create(E_CRYPT, null);
        }
        return Pair.create(0, Arrays.copyOf(out, out.length - pad));
    }
}
