/*
 * Holds an SM2 public point as two 32-byte arrays, x and y. Both the setters and the two-argument
 * constructor fill them by copying exactly 32 bytes, so the arrays are never replaced.
 */
package com.ralvalor.cryptodev.devapi

class SM2Pubkey {
    val x = ByteArray(KEY_LEN_SM2)
    val y = ByteArray(KEY_LEN_SM2)

    fun setX(x: ByteArray?) {
        System.arraycopy(x, 0, this.x, 0, KEY_LEN_SM2)
    }

    fun setY(y: ByteArray?) {
        System.arraycopy(y, 0, this.y, 0, KEY_LEN_SM2)
    }

    constructor(){

    }

    constructor(x: ByteArray?, y: ByteArray?) {
        System.arraycopy(x, 0, this.x, 0, KEY_LEN_SM2)
        System.arraycopy(y, 0, this.y, 0, KEY_LEN_SM2)
    }

    companion object {

        const val KEY_LEN_SM2 = 32
    }
}
