/*
 * Converts chip manager error codes into and out of this library's error space and gives a message
 * for a code through the ErrorCallback base.
 */
package com.ralvalor.cryptodev.driver.chipmanager

import com.ralvalor.cryptodev.error.ErrorCallback

class ChipManagerError : ErrorCallback() {

    companion object {

        private const val E_CM_START: Int = 3000

        private const val E_CM_END: Int = 4000

        // Chip manager codes are shifted by a fixed offset into this library's error space
        @JvmStatic
        fun errorFromCM(errCode: Int) : Int {
            return errCode + 14000
        }

        /**
         * Undoes errorFromCM: for example, errorFromCM(-10002) gives 3998, and errorToCM(3998)
         * gives -10002 back.
         */
        fun errorToCM(errCode: Int) : Int {
            return errCode - 14000
        }
    }

    override val errorBegin: Int get() = E_CM_START

    override val errorEnd: Int get() = E_CM_END

    override fun getComment(errCode: Int): String {
        // Codes arrive in library form, so they are shifted back before the lookup. -10002 and
        // -10003 share one message, and any other code gets a generic text that includes the raw
        // chip manager code.
        return getCMErrorText(errorToCM(errCode))
    }

    private fun getCMErrorText(cmCode: Int): String {
        return when(cmCode) {
            -10002 -> "设备不存在!"
            -10003 -> "设备不存在!"
            else -> "芯片管家错误" + cmCode + "请查阅芯片管家接口文档"
        }
    }
}
