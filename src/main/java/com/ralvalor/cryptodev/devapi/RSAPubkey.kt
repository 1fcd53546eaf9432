/*
 * Holds an RSA public key. setM and the three-argument constructor fill the 256-byte m array by
 * copying exactly 256 bytes, and bits and e are stored unchanged.
 */
package com.ralvalor.cryptodev.devapi

class RSAPubkey {
    var bits: Int = 0
    val m: ByteArray = ByteArray(RSA_PUBKEY_MLEN)
    var e: Int = 0

    fun setM(m: ByteArray?) {
        System.arraycopy(m, 0, this.m, 0, RSA_PUBKEY_MLEN)
    }

    constructor(){}

    constructor(bits: Int, m: ByteArray?, e: Int) {
        this.bits = bits
        System.arraycopy(m, 0, this.m, 0, RSA_PUBKEY_MLEN)
        this.e = e
    }

    companion object {

        const val RSA_PUBKEY_MLEN = 256
    }
}
