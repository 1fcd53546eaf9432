/*
 * Holds an RSA private key in CRT form. It has an algorithm id, a bit length, a 256-byte modulus
 * and private exponent, and a 4-byte public exponent. The primes, their exponents and the
 * coefficient are 128 bytes each, half the modulus size.
 */
package com.dalrolio

class RsaPrivateKeyBlob{
     var algID :Int=0//unsigned long;
     var bitLen :Int=0//unsigned long;
     var modulus :ByteArray=ByteArray(256)//[256];
     var publicExponent :ByteArray=ByteArray(4)//[4];
     var privateExponent :ByteArray=ByteArray(256)//[256];
     var prime1 :ByteArray=ByteArray(128)//[128];
      var prime2 :ByteArray=ByteArray(128)//[128];
      var prime1Exponent :ByteArray=ByteArray(128)//[128];
      var prime2Exponent :ByteArray=ByteArray(128)//[128];
      var coefficient :ByteArray=ByteArray(128)//[128];
}
