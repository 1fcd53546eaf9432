/*
 * Holds an RSA public key: algorithm id, bit length, 256-byte modulus and 4-byte public exponent.
 */
package com.dalrolio

class RsaPublicKeyBlob{
          var algID :Int=0//unsigned long;
         var bitLen :Int=0 //unsigned long;
        var modulus :ByteArray=ByteArray(256)//[256];
         var publicExponent :ByteArray=ByteArray(4)//[4];
}
