/*
 * Each device maker constant carries a fixed integer code, returned by getValue; FACTORY_UNKNOWN
 * uses -1.
 */
package com.ralvalor.cryptodev;

public enum CryptoDevFactory {
    FACTORY_XDJA(0),
    FACTORY_HAISI(1),
    FACTORY_YISUO(2),
    FACTORY_SANSUO(3),
    FACTORY_KOAL(4),
    FACTORY_ZTE(5),
    FACTORY_UNKNOWN(-1);

    int fac;

    CryptoDevFactory(int i)
    {
        fac = i;
    }

    public int getValue()
    {
        return fac;
    }
}
