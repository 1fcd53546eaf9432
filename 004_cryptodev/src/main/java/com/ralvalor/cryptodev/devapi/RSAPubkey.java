/*
 * Holds an RSA public key as a bit count, a fixed 256-byte modulus buffer and an int exponent. The
 * constructor and setM copy exactly 256 bytes, so m must be at least that long. The no-argument
 * form leaves the modulus zero-filled and bits and e at 0.
 */
package com.ralvalor.cryptodev.devapi;

public class RSAPubkey {

    public static final int RSA_PUBKEY_MLEN = 256;

    private int bits;
    private byte[]  m = new byte[RSA_PUBKEY_MLEN];
    private int  e;

    public RSAPubkey(int bits, byte[] m, int e) {
        this.bits = bits;
        System.arraycopy(m, 0, this.m, 0, RSA_PUBKEY_MLEN);
        this.e = e;
    }

    public RSAPubkey() {
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getM() {
        return m;
    }

    public void setM(byte[] m) {
        System.arraycopy(m, 0, this.m, 0, RSA_PUBKEY_MLEN);
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }
}
