/*
 * Holds a 32-byte SM2 private key; init passes d through the setter, which copies exactly 32
 * bytes.
 */
package com.ralvalor.cryptodev.devapi

class SM2Prikey(d: ByteArray) {
    var d = ByteArray(SM2Pubkey.KEY_LEN_SM2)
        set(d) {
            System.arraycopy(d, 0, field, 0, SM2Pubkey.KEY_LEN_SM2)
        }

    init {
        this.d = d
    }

}
