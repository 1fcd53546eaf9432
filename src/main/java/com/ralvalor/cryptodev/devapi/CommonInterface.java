/*
 * Declares open, close, reset, lock and unlock, each returning an int.
 */
package com.ralvalor.cryptodev.devapi;

public interface CommonInterface {
    int open();

    int close();

    int reset();

    int lock();

    int unlock();
}
