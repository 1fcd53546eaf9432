/*
 * Turns numeric error codes into message strings: 0 is success, 1000 to 1999 are common codes
 * described here, and any other code goes to the registered ErrorCallback whose half-open range
 * holds it. registerError refuses a range that overlaps one already registered, so at most one
 * handler can match during lookup. getErrorText and isErrorRegistered test in the same order, and
 * the handler list is per-instance state that clearErrors empties.
 */
package com.ralvalor.cryptodev.error

import android.content.Context
import android.util.Log
import com.ralvalor.cryptodev.STRINGRES

class SysError {

    private var context: Context? = null
    private val errorCallbacks = ArrayList<ErrorCallback>()

    fun setContext(context: Context?) {
        this.context = context
    }

    fun registerError(errorCallback: ErrorCallback): Int {
        // contains uses ErrorCallback.equals, so a handler with the same bounds as one already
        // stored counts as registered, and the method returns 0.
        if (errorCallbacks.contains(errorCallback)) {
            Log.d(THIS_FILE, "Error callback already registered")
            return 0
        }
        val begin = errorCallback.errorBegin
        val end = errorCallback.errorEnd
        for (cb in errorCallbacks) {
            // Together the three tests catch any overlap of half-open ranges: with [2000,3000)
            // stored, [2500,3500) fails the first, [1500,2500) the second and [1000,4000) the
            // third. The common block 1000..1999 is not checked here.
            if (inRange(begin, cb.errorBegin, cb.errorEnd)
                    || inRange(end - 1, cb.errorBegin, cb.errorEnd)
                    || inRange(cb.errorBegin, begin, end)) {
                Log.d(THIS_FILE, "Error cannot registered, has conclusion")
                return E_EXISTS
            }
        }
        errorCallbacks.add(errorCallback)
        return SUCCESS
    }

    fun getErrorText(errCode: Int): String? {
        if (errCode == SUCCESS) {
            return STRINGRES.E_SUCCESS
        }
        // Common codes are matched before handlers, so a handler whose range reaches into
        // 1000..1999 never sees those codes.
        if (inRange(errCode, E_COMMON_BEGIN, E_COMMON_END)) {
            return getCommonErrorText(errCode)
        }
        for (cb in errorCallbacks) {
            if (inRange(errCode, cb.errorBegin, cb.errorEnd)) {
                return cb.getComment(errCode)
            }
        }
        Log.d(THIS_FILE, "Handler not found.")
        return STRINGRES.E_UNKNOWN
    }

    fun isErrorRegistered(errCode: Int): Boolean {
        if (errCode == SUCCESS) {
            return true
        }
        if (inRange(errCode, E_COMMON_BEGIN, E_COMMON_END)) {
            return true
        }
        for (cb in errorCallbacks) {
            if (inRange(errCode, cb.errorBegin, cb.errorEnd)) {
                return true
            }
        }
        return false
    }

    fun clearErrors() {
        errorCallbacks.clear()
    }

    private fun getCommonErrorText(errCode: Int): String {
        return when (errCode) {
            E_UNKOWN -> STRINGRES.E_UNKNOWN
            E_EXISTS -> STRINGRES.E_EXISTS
            E_TOOMANEY -> STRINGRES.E_TOOMANY
            E_INVALID_ARG -> STRINGRES.E_INVALID_ARG
            E_TOOLONG -> STRINGRES.E_TOOLONG
            E_SDEJECT -> STRINGRES.E_SDEJECT
            E_NOT_EXISTS -> STRINGRES.E_NOT_EXISTS
            E_NOT_IMP -> STRINGRES.E_NOT_IMPL
            // Common codes 1009 to 1999 have no entry and fall to the unknown text, though
            // isErrorRegistered reports them as registered.
            E_EMPTY -> STRINGRES.E_EMPTY
            else -> STRINGRES.E_UNKNOWN
        }
    }

    companion object {

        private val THIS_FILE = "SysError"

        const val SUCCESS = 0
        private const val E_COMMON_BEGIN = 1000
        const val E_UNKOWN = E_COMMON_BEGIN + 0
        const val E_EXISTS = E_COMMON_BEGIN + 1
        const val E_TOOMANEY = E_COMMON_BEGIN + 2
        const val E_INVALID_ARG = E_COMMON_BEGIN + 3
        const val E_TOOLONG = E_COMMON_BEGIN + 4
        const val E_SDEJECT = E_COMMON_BEGIN + 5
        const val E_NOT_EXISTS = E_COMMON_BEGIN + 6
        const val E_NOT_IMP = E_COMMON_BEGIN + 7
        const val E_EMPTY = E_COMMON_BEGIN + 8
        private const val E_COMMON_END = 2000

        @JvmStatic
        fun inRange(code: Int, begin: Int, end: Int): Boolean {
            // Begin is inclusive and end is exclusive, so inRange(3000, 2000, 3000) is false.
            return code >= begin && code < end
        }
    }
}
