package com.ralvalor.cryptodev.devapi

class RSAPrikey {
    var bits = 0
        get() {
            return field
        }
        set
    var p = ByteArray(128)
        get() {
            return field
        }
        set(p) {
            System.arraycopy(p, 0, field, 0, MIN_CARD_PRIME_LEN);
        }
    var q = ByteArray(128)
        get() {
            return field
        }
        set(q) {
            System.arraycopy(q, 0, field, 0, MIN_CARD_PRIME_LEN);
        }
    var dp = ByteArray(128)
        get() {
            return field
        }
        set(dp) {
            System.arraycopy(dp, 0, field, 0, MIN_CARD_PRIME_LEN);
        }
    var dq = ByteArray(128)
        get() {
            return field
        }
        set(dq) {
            System.arraycopy(dq, 0, field, 0, MIN_CARD_PRIME_LEN);
        }
    var ce = ByteArray(128)
        get() {
            return field
        }
        set(ce) {
            System.arraycopy(ce, 0, field, 0, MIN_CARD_PRIME_LEN);
        }

    companion object {
        const val MIN_CARD_PRIME_LEN = 128 //密卡最小支持质数长度
    }

}
