/*
 * An empty interface; CryptoInstance implements it, but it adds no methods.
 */
package com.ralvalor.cryptodev.devapi;

public interface GMInterface {
}
