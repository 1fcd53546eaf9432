/*
 * Holds RSA private key parts in fixed 128-byte arrays. Each setter copies exactly 128 bytes into
 * the existing array rather than replacing it, so a getter always returns the same array object.
 */
package com.ralvalor.cryptodev.devapi

class RSAPrikey {
    var bits = 0
    /**
     * A source shorter than 128 bytes makes System.arraycopy throw; any bytes after the first 128
     * are ignored.
     */
    var p = ByteArray(MIN_CARD_PRIME_LEN)
        set(p) {
            System.arraycopy(p, 0, field, 0, MIN_CARD_PRIME_LEN)
        }
    var q = ByteArray(MIN_CARD_PRIME_LEN)
        set(q) {
            System.arraycopy(q, 0, field, 0, MIN_CARD_PRIME_LEN)
        }
    var dp = ByteArray(MIN_CARD_PRIME_LEN)
        set(dp) {
            System.arraycopy(dp, 0, field, 0, MIN_CARD_PRIME_LEN)
        }
    var dq = ByteArray(MIN_CARD_PRIME_LEN)
        set(dq) {
            System.arraycopy(dq, 0, field, 0, MIN_CARD_PRIME_LEN)
        }
    var ce = ByteArray(MIN_CARD_PRIME_LEN)
        set(ce) {
            System.arraycopy(ce, 0, field, 0, MIN_CARD_PRIME_LEN)
        }

    companion object {
        const val MIN_CARD_PRIME_LEN = 128 //密卡最小支持质数长度
    }

}
