/*
 * Maps SKF error codes into this library's range of 5000 to 6000 and back, and looks up the text
 * for a code. errorFromSKF keeps 0 as success and shifts every other code by a fixed offset that
 * errorToSKF undoes exactly.
 */
package com.ralvalor.cryptodev.driver.skf

import com.dalrolio.skfErrorMap
import com.ralvalor.cryptodev.error.ErrorCallback

class SkfError : ErrorCallback() {
    companion object {
        private const val E_SKF_START = 5000

        @JvmStatic
        fun errorFromSKF(skfErr: Int): Int {
            return if (skfErr == 0) skfErr else (skfErr + E_SKF_START - 167772160)
        }

        @JvmStatic
        fun errorToSKF(err: Int): Int {
            return (err - E_SKF_START + 167772160)
        }

        private const val E_SKF_END = 6000
    }

    override val errorBegin: Int get() {
        return E_SKF_START
    }

    override val errorEnd: Int get() {
        return E_SKF_END
    }

    override fun getComment(errCode: Int): String {
        return skfErrorMap[errorToSKF(errCode) ].toString()
    }
}
