/*
 * Enumerates the kinds of crypto device, each with a fixed integer code and two ways to name it:
 * an Android string resource id, or a runtime label from STRINGRES. Chip and UsbKey share the chip
 * name in both forms.
 */
package com.ralvalor.cryptodev;

import com.ralvalor.cryptodev.R;
import com.ralvalor.cryptodev.resource.StringLabels;

import java.io.Serializable;

/**
 * 设备类型定义
 */
public enum CryptoDevType implements Serializable, IDeviceType {
    DEV_TYPE_SdCard(0) {
        @Override
        public int getDeviceNameResourceId() {
            return R.string.card_tf;
        }
    },
    DEV_TYPE_Chip(1) {
        @Override
        public int getDeviceNameResourceId() {
            return R.string.card_chip;
        }
    },
    DEV_TYPE_UsbKey(2) {
        @Override
        public int getDeviceNameResourceId() {
            return R.string.card_chip;
        }
    },
    DEV_TYPE_SimKey(3) {
        @Override
        public int getDeviceNameResourceId() {
            return R.string.card_sim;
        }
    },
    DEV_TYPE_BlueTooth(4) {
        @Override
        public int getDeviceNameResourceId() {
            return R.string.card_bluetooth;
        }
    },
    DEV_TYPE_Soft(5) {
        @Override
        public int getDeviceNameResourceId() {
            return  R.string.card_soft_cert;
        }
    },
    /**
     * The code -1 marks an unknown type; its resource id of 0 means there is no string resource.
     */
    DEV_TYPE_Unknown(-1) {
        @Override
        public int getDeviceNameResourceId() {
            return 0;
        }
    };

    int value;

    private CryptoDevType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the same value as getValue, under a second name.
     */
    public int getType() {
        return value;
    }

    /** 设备类型名称，随 STRINGRES 的语言 */
    public String getComment() {
        // Labels are read on each call, so the result follows whatever language STRINGRES
        // currently holds. The only constant not listed, DEV_TYPE_Unknown, falls to the unknown
        // label.
        StringLabels labels = CryptoDevManagerKt.getSTRINGRES();
        switch (this) {
            case DEV_TYPE_SdCard:
                return labels.getCARD_TF();
            case DEV_TYPE_Chip:
            case DEV_TYPE_UsbKey:
                return labels.getCARD_CHIP();
            case DEV_TYPE_SimKey:
                return labels.getCARD_SIM();
            case DEV_TYPE_BlueTooth:
                return labels.getCARD_BLUETOOTH();
            case DEV_TYPE_Soft:
                return labels.getCARD_SOFT_CERT();
            default:
                return labels.getCARD_UNKNOWN();
        }
    }
}
