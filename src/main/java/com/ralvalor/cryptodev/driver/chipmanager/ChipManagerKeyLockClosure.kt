/*
 * Lock action for chip manager keys that only logs and returns 0.
 */
package com.ralvalor.cryptodev.driver.chipmanager

import android.util.Log

internal object ChipManagerKeyLockClosure : () -> Int {

    override fun invoke(): Int {
        Log.e("ChipManagerKey", "Lock device")
        return 0
    }
}
