/*
 * Maps the XDJA driver's return codes, -200 through 9, into the system code block 2000 up to 3000,
 * and maps those system codes back to message strings. A driver code x becomes 2010 - x, so -1
 * becomes 2011 and 9 becomes 2001, while 0 stays 0 for success. Once registered with SysError,
 * XdjaError is handed system codes from its block, and getComment reverses the mapping before it
 * picks a string. The companion conversions need no instance.
 */
package com.ralvalor.cryptodev.driver.xdja

import com.ralvalor.cryptodev.STRINGRES
import com.ralvalor.cryptodev.error.ErrorCallback
import com.ralvalor.cryptodev.error.SysError

class XdjaError : ErrorCallback() {

    override val errorBegin: Int
        get() = E_ERRNO_BEGIN
    override val errorEnd: Int
        get() = E_ERRNO_END

    /**
     * Applying errorFromXdja a second time undoes it, because 2010 - (2010 - x) = x; for example,
     * 2011 gives -1 and so XKR_NO_HANDLE. The system code 2010 gives 0, which has no branch and
     * yields XKR_UNKNOWN.
     */
    override fun getComment(errCode: Int): String? {
        return getXdjaErrorText(errorFromXdja(errCode))
    }

    private fun getXdjaErrorText(errCode: Int): String {
        return when (errCode) {
            -1 -> STRINGRES.XKR_NO_HANDLE
            -2 -> STRINGRES.XKR_IO_FAILED
            -3 -> STRINGRES.XKR_BACK_LENGTH
            -4 -> STRINGRES.XKR_BACK_DATA
            -5 -> STRINGRES.XKR_RESET_FAILED
            -6 -> STRINGRES.XKR_NO_ROLE
            -7 -> STRINGRES.XKR_DATAIN_SIZE
            -8 -> STRINGRES.XKR_OUTBUF_SIZE
            -9 -> STRINGRES.XKR_INVALID_PARA
            -10 -> STRINGRES.XKR_PASSWORD
            -11 -> STRINGRES.XKR_EEPROM_WRITE
            -12 -> STRINGRES.XKR_PARAMETER
            -13 -> STRINGRES.XKR_CMD_NOTMATCH_LINE

            -14 -> STRINGRES.XKR_CMD_NOTMATCH_FAT
            -15 -> STRINGRES.XKR_NO_POWER
            -16 -> STRINGRES.XKR_KEY_LOCKED
            -18 -> STRINGRES.XKR_DATA_PARAMETER
            -19 -> STRINGRES.XKR_APP_LOCKED
            -20 -> STRINGRES.XKR_FILE_NOT_EXIST
            -21 -> STRINGRES.XKR_NO_FILE_SPACE
            -22 -> STRINGRES.XKR_NOT_GET_RANDOM
            -23 -> STRINGRES.XKR_FILE_EXIST
            -24 -> STRINGRES.XKR_FILE_CONTENT
            -25 -> STRINGRES.XKR_WRONG_STATE
            -26 -> STRINGRES.XKR_CARD_LOCKED
            -27 -> STRINGRES.XKR_WRONG_LE
            -28 -> STRINGRES.XKR_NO_THIS_CMD
            -29 -> STRINGRES.XKR_INVALID_DATA
            -30 -> STRINGRES.XKR_WRONG_MAC
            -31 -> STRINGRES.XKR_KEYFILE_NOT_EXIST
            -32 -> STRINGRES.XKR_KEY_NOT_EXIST
            -33 -> STRINGRES.XKR_WRONG_KEY_TYPE
            -34 -> STRINGRES.XKR_BAD_PUBKEY
            -35 -> STRINGRES.XKR_HASH_FAILED
            -36 -> STRINGRES.XKR_RSAPUBLIC_FAILED
            -37 -> STRINGRES.XKR_BAD_PRIKEY
            -38 -> STRINGRES.XKR_SIGN_CONFIRM
            -39 -> STRINGRES.XKR_SIGN_CANCEL
            -40 -> STRINGRES.XKR_CONDITION
            -41 -> STRINGRES.XKR_DECRYPT_FAIL
            -42 -> STRINGRES.XKR_NOT_FIND_DATA
            -43 -> STRINGRES.XKR_DGI_NOT_SUPPORT
            -44 -> STRINGRES.XKR_DATA_NOCORRENT
            -45 -> STRINGRES.XKR_EXAUTH_FAIL
            -46 -> STRINGRES.XKR_RSA_NOT_FIND
            -47 -> STRINGRES.XKR_TLOCK_FAILD
            -48 -> STRINGRES.XKR_TLOCK_TIMEOUT
            -49 -> STRINGRES.XKR_BAD_CERT
            -50 -> STRINGRES.XKR_SIGN_VERIFY
            -51 -> STRINGRES.XKR_GETMOUNTPATH_FAILD
            -95 -> STRINGRES.XKR_MALLOC_FALID
            -97 -> STRINGRES.XKR_NO_KEY
            -98 -> STRINGRES.XKR_NOT_SUPPORT
            -99 -> STRINGRES.XKR_NOT_ACTIVATED
            // Positive driver codes 1 to 9 (system codes 2001 to 2009) build a message with the
            // number itself placed between the head and tail strings. Codes with no branch, such
            // as -17 or -96, get XKR_UNKNOWN.
            1, 2, 3, 4, 5, 6, 7, 8, 9 -> STRINGRES.XDJA_PIN_ERROR_HEAD + errCode + STRINGRES.XDJA_PIN_ERROR_TAIL
            else -> STRINGRES.XKR_UNKNOWN
        }
    }

    companion object {
        const val E_ERRNO_BEGIN = 2000
        const val E_ERRNO_END = 3000

        /**
         * True for -200 through 9; inRange excludes the upper bound 10.
         */
        fun inXdjaErrorRange(errCode: Int): Boolean {
            return SysError.inRange(errCode, -200, 10)
        }

        // Driver codes (-200..9) and system codes are mirrored around E_ERRNO_BEGIN + 10
        fun errorFromXdja(xdjaCode: Int): Int {
            return if (xdjaCode == 0)
                0
            else
                E_ERRNO_BEGIN + 10 - xdjaCode
        }

        /**
         * This inverts errorFromXdja for codes in the block, so 2015 gives -5. Anything outside
         * 2000..2999, including 0, becomes the common E_UNKOWN code 1000 rather than a driver
         * code.
         */
        fun errorToXdja(code: Int): Int {
            return if (SysError.inRange(code, E_ERRNO_BEGIN, E_ERRNO_END))
                E_ERRNO_BEGIN + 10 - code
            else
                SysError.E_UNKOWN
        }
    }
}
