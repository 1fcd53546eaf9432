/*
 * Base for a handler that owns a half-open block of error codes and describes the codes in it;
 * equality compares only the block bounds.
 */
package com.ralvalor.cryptodev.error

abstract class ErrorCallback {
    abstract val errorBegin: Int
    abstract val errorEnd: Int
    abstract fun getComment(errCode: Int): String?
    override fun equals(other: Any?): Boolean {
        return if (other is ErrorCallback) {
            errorBegin == other.errorBegin && errorEnd == other.errorEnd
        } else
            false
    }
}
