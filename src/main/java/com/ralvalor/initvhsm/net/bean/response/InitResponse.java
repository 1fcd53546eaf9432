/*
 * Parses the flag 0x0001 initialization reply, whose payload holds four sections in fixed order,
 * tagged "rand", "wbox", "kdat" and "dona". Each section is a 4-byte tag, a 4-byte little-endian
 * length and that many bytes. parse checks each tag and records each length, skipping the bodies.
 * The getters then cut each body out of data by summing the recorded lengths, so they give correct
 * slices only after parse has returned true.
 */
package com.ralvalor.initvhsm.net.bean.response;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

/**
 * 初始化响应
 */

public class InitResponse extends Response {

    public static final byte[] FLAG = {(byte) 0x00, 0x01};

    /**
     * Body lengths recorded by parse, read back by the getters to locate each section.
     */
    private int rLen;
    private int wLen;
    private int kLen;
    private int dLen;

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    @Override
    public boolean parse(byte[] buffer) {
        boolean flag = super.parse(buffer);

        if (!flag) return false;

        Buffer b = new Buffer();
        try {
            b.write(data);
            byte[] tmp;
            tmp = b.readByteArray(4);

            if (!Arrays.equals("rand".getBytes(), tmp)) {
                errorCode = -10002;
                return false;
            }

            rLen = b.readIntLe();
            // Skipping the body leaves the buffer at the next tag; a body shorter than rLen makes
            // skip throw EOFException, which is reported as -10002.
            b.skip(rLen);
            tmp = b.readByteArray(4);

            if (!Arrays.equals("wbox".getBytes(), tmp)) {
                errorCode = -10002;
                return false;
            }
            wLen = b.readIntLe();
            b.skip(wLen);
            tmp = b.readByteArray(4);

            if (!Arrays.equals("kdat".getBytes(), tmp)) {
                errorCode = -10002;
                return false;
            }
            kLen = b.readIntLe();
            b.skip(kLen);
            tmp = b.readByteArray(4);

            if (!Arrays.equals("dona".getBytes(), tmp)) {
                errorCode = -10002;
                return false;
            }
            dLen = b.readIntLe();
            b.skip(dLen);

            return true;
        } catch (EOFException e) {
            e.printStackTrace();
            errorCode = -10002;
            return false;
        }

    }

    // Offsets are within data: each field is a 4-byte tag followed by a 4-byte length
    public byte[] getRandData() {
        int start = 8;
        int end = start + rLen;

        // copyOfRange returns a new array on each call, so the caller may change it without
        // touching data.
        return Arrays.copyOfRange(data, start, end);
    }

    public byte[] getWboxData() {
        int start = 8;
        // Skips the rand body plus the wbox tag and length; with rLen 16, the wbox body starts at
        // 8 + 16 + 8 = 32.
        start += rLen + 4 + 4;
        int end = start + wLen;

        return Arrays.copyOfRange(data, start, end);
    }

    public byte[] getKdatData() {
        int start = 8;
        // Adds the wbox body and the kdat header; with rLen 16 and wLen 100, the kdat body starts
        // at 32 + 100 + 8 = 140.
        start += rLen + 4 + 4 + wLen + 4 + 4;
        int end = start + kLen;

        return Arrays.copyOfRange(data, start, end);
    }

    public byte[] getDonaData() {
        int start = 8;
        // Adds the kdat body and the dona header to the offset that getKdatData computes.
        start += rLen + 4 + 4 + wLen + 4 + 4 + kLen + 4 + 4;
        int end = start + dLen;

        return Arrays.copyOfRange(data, start, end);
    }
}
