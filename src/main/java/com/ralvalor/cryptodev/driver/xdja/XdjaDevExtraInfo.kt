/*
 * Holds a device subtype: setType stores 7 (XDJA_VHSM) for input 0x10 and 8 (XDJA_NET_VHSM) for
 * 0x20, leaves the value unchanged for any other input, and returns the stored value, which starts
 * at 0.
 */
package com.ralvalor.cryptodev.driver.xdja

class XdjaDevExtraInfo {

    val XDJA_VHSM = 7
    val XDJA_NET_VHSM = 8

    private var type = 0

    fun getType(): Int {
        return type
    }

    fun setType(type: Int): Int {
        if (type == 0x10) {
            this.type = XDJA_VHSM
        }

        if (type == 0x20) {
            this.type = XDJA_NET_VHSM
        }

        return this.type
    }
}
