/*
 * Holds RSA private-key parts in five fixed arrays of MIN_CARD_PRIME_LEN (128) bytes, plus a bit
 * count. Each setter copies exactly 128 bytes into the existing array, so the source must be at
 * least that long: a shorter one throws IndexOutOfBoundsException and extra bytes are ignored.
 * Getters return the internal arrays themselves, so writing through them changes the key.
 */
package com.ralvalor.cryptodev.devapi;

public class RSAPrikey {
	public static final int MIN_CARD_PRIME_LEN = 128;
    private int bits;
    private byte[] p = new byte[MIN_CARD_PRIME_LEN];
    private byte[] q = new byte[MIN_CARD_PRIME_LEN];
    private byte[] dp = new byte[MIN_CARD_PRIME_LEN];
    private byte[] dq = new byte[MIN_CARD_PRIME_LEN];
    private byte[] ce = new byte[MIN_CARD_PRIME_LEN];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getP() {
        return p;
    }

    public void setP(byte[] p) {
        System.arraycopy(p, 0, this.p, 0, MIN_CARD_PRIME_LEN);
    }

    public byte[] getQ() {
        return q;
    }

    public void setQ(byte[] q) {
        System.arraycopy(q, 0, this.q, 0, MIN_CARD_PRIME_LEN);
    }

    public byte[] getDp() {
        return dp;
    }

    public void setDp(byte[] dp) {
        System.arraycopy(dp, 0, this.dp, 0, MIN_CARD_PRIME_LEN);
    }

    public byte[] getDq() {
        return dq;
    }

    public void setDq(byte[] dq) {
        System.arraycopy(dq, 0, this.dq, 0, MIN_CARD_PRIME_LEN);
    }

    public byte[] getCe() {
        return ce;
    }

    public void setCe(byte[] ce) {
        System.arraycopy(ce, 0, this.ce, 0, MIN_CARD_PRIME_LEN);
    }
}
