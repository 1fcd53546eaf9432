/*
 * A close action that only logs a message and reports success with 0.
 */
package com.ralvalor.cryptodev.driver.skf

import android.util.Log

@ExperimentalStdlibApi
internal object SkfKeyCloseClosure : Function0<Int> {
    override fun invoke(): Int {
        Log.e(SkfKey.THIS_FILE, "Close do noting")
        return 0
    }
}
