/*
 * Holds an ECC private key as a bit length and a 64-byte key buffer.
 */
package com.dalrolio

class EccPrivateKeyBlob{
     var bitLen :Int=0//unsigned long;
     var privateKey :ByteArray=ByteArray(64)//[64];
}
