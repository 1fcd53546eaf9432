/*
 * Lists the supported device kinds, each tagged with an int code returned by getType; the codes
 * jump from 4 to 7.
 */
package com.ralvalor.cryptodev;

import java.io.Serializable;

public enum  CryptoDevType implements Serializable {
    DEV_TYPE_SdCard(0),
    DEV_TYPE_Chip(1),
    DEV_TYPE_UsbKey(2),
    DEV_TYPE_SimKey(3),
    DEV_TYPE_BlueTooth(4),
    DEV_TYPE_VHSM(7);

    int type;

    CryptoDevType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
