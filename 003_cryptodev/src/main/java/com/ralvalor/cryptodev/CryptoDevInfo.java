/*
 * Holds the description of one crypto device. It records the card id, the name of the driver that
 * reports the device, the device type, the maker, and an untyped slot for extra per-device data.
 * The manager keeps these objects in its device list and finds them by driver name, card id, type
 * or maker.
 */
package com.ralvalor.cryptodev;

import java.io.Serializable;

/**
 * 加密设备信息
 */
public class CryptoDevInfo implements Serializable, Cloneable {
    String cardId;
    String driver;
    CryptoDevType type;
    CryptoDevFactory factory;

    //扩展用来存放各种融合设备的私有数据
    Object privateData;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public CryptoDevFactory getFactory() {
        return factory;
    }

    public void setFactory(CryptoDevFactory factory) {
        this.factory = factory;
    }

    public CryptoDevType getType() {
        return type;
    }

    public void setType(CryptoDevType type) {
        this.type = type;
    }

    public Object getPrivateData() {
        return privateData;
    }

    public void setPrivateData(Object privateData) {
        this.privateData = privateData;
    }

    @Override
    public String toString() {
        return "CryptoDevInfo{" +
                "cardId='" + cardId + '\'' +
                ", driver='" + driver + '\'' +
                ", type=" + type +
                ", factory=" + factory +
                ", privateData=" + privateData +
                '}';
    }

    /**
     * Object.clone gives a shallow copy: the new object shares every field reference with the old
     * one, privateData included.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
