/*
 * Holds an ECC public key as a bit length plus 64-byte X and Y coordinates.
 */
package com.dalrolio

class EccPublicKeyBlob{
     var bitLen :Int=0//unsigned long;
      var xCoordinate :ByteArray=ByteArray(64)//[64];
      var yCoordinate :ByteArray=ByteArray(64)//[64];
}
