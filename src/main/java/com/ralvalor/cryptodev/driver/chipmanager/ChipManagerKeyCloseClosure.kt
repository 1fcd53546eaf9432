/*
 * Close action for chip manager keys that only logs and returns 0.
 */
package com.ralvalor.cryptodev.driver.chipmanager

import android.util.Log

internal object ChipManagerKeyCloseClosure : () -> Int {

    override fun invoke(): Int {
        Log.e("ChipManagerKey", "Do nothing")
        return 0
    }
}
