/*
 * Holds an SM2 private value in a buffer of SM2Pubkey.KEY_LEN_SM2 bytes; the constructor and setD
 * copy exactly that many bytes.
 */
package com.ralvalor.cryptodev.devapi;

public class SM2Prikey {
    private byte[] d = new byte[SM2Pubkey.KEY_LEN_SM2];

    public  SM2Prikey(byte[] d) {
        setD(d);
    }

    public byte[] getD() {
        return d;
    }

    public void setD(byte[] d) {
        System.arraycopy(d, 0, this.d, 0, SM2Pubkey.KEY_LEN_SM2);
    }
}
