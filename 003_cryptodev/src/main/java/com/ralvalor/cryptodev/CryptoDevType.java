package com.ralvalor.cryptodev;

import com.ralvalor.cryptodev.R;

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
    };

    int value;

    private CryptoDevType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
